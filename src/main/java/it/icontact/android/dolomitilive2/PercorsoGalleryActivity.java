/*
 * Shows a route's images as swipeable pages with a dot indicator. onCreate reads every image URL
 * of the route into imageUrls before it builds the pager, so the adapter's count and positions
 * stay fixed for the life of the activity. The pager adapter inflates one page per position and
 * passes that URL to the shared image loader with imageOptions, which is built before the adapter
 * is set. The indicator is bound to the pager and moves it to the requested page.
 */
package it.icontact.android.dolomitilive2;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

/**
 * Pages through the route's images ("id_percorso") like LuogoGalleryV2Activity. From the route map
 * it opens at "index" when that is a page.
 */
public class PercorsoGalleryActivity extends BackgroundActivity {

	/**
	 * Filled once in onCreate with one entry per cursor row, in query order; pager position n
	 * shows imageUrls[n].
	 */
	private String[] imageUrls;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_v2);

		// Both extras default to 0 when absent, so without "index" the gallery opens on the first
		// image.
		int id = getIntent().getIntExtra("id_percorso", 0);
		int index = getIntent().getIntExtra("index", 0);
		LogUtil.d(this, "Percorso " + id + " index " + index);

		// One page per image row, using column 0 (the full image URL).
		Cursor c = DLProp.getDbQueryManager().getImgsPercorso(id);
		// The array is sized from getCount, so the loop fills every slot exactly; an empty result
		// gives a zero-length array and a pager with no pages.
		imageUrls = new String[c.getCount()];
		int i = 0;
		// On an empty cursor moveToFirst leaves the cursor after the last row, so the loop body
		// never runs.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			imageUrls[i++] = c.getString(0);
			c.moveToNext();
		}
		c.close();

		// One set of options serves every page: an empty URI shows logomedio, the view is cleared
		// before each load, and in-sample scaling with RGB_565 keeps the decoded bitmaps small.
		this.imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.logomedio)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		this.imageLoader = DLProp.getImageLoader();

		ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
		pager.setAdapter(new ImagePagerAdapter());

		CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.gallery_pager_titles);
		circleIndicator.setViewPager(pager);
		// The bounds check keeps an index that is out of range, for example 5 with 3 images, from
		// moving the pager, which then stays on page 0.
		if (index >= 0 && index < imageUrls.length)
			circleIndicator.setCurrentItem(index);
	}

	/**
	 * Builds each page on demand from imageUrls and returns the page view itself as the key
	 * object, which isViewFromObject and destroyItem rely on.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with attachToRoot false because the view is added to the container
			// explicitly below.
			View imageLayout = getLayoutInflater().inflate(R.layout.single_item_gallery_v2, container, false);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.gallery_image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.gallery_loading);
			// The listener shows the spinner while loading and hides it on either outcome; on
			// failure the page falls back to logomedio, the same image used for an empty URI.
			imageLoader.displayImage(imageUrls[position], imageView, imageOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.logomedio);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			// The view is added before it is returned so the pager can find it; destroyItem later
			// removes this same object.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
}
