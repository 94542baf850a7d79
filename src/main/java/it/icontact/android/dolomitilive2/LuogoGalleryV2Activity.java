/*
 * Displays every image of the Luogo received under the package-prefixed ".luogogalleria" extra as
 * swipeable pages. onCreate collects one URL per database row, builds the display options and
 * binds an ImagePagerAdapter and a circle indicator to the pager. The adapter inflates one page
 * per URL and lets the shared loader fill it while a spinner shows. When a page is removed, the
 * adapter recycles that page's bitmap unless it is the placeholder.
 */
package it.icontact.android.dolomitilive2;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Luogo;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

public class LuogoGalleryV2Activity extends BackgroundActivity {
	
	private LuogoGalleryV2Activity context;
	/**
	 * Filled once in onCreate; its length is the page count.
	 */
	private String[] imageUrls;

	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	private Luogo luogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_v2);
		
		context = this;
		
		Intent intent = getIntent();
		String pkg = getPackageName();
		luogo = (Luogo) intent.getSerializableExtra(pkg + ".luogogalleria");
		int id = luogo.getId();
		
		Cursor c = DLProp.getDbQueryManager().getImgsLuogo(id);
		// Sized from the row count; an empty cursor gives zero pages, since isAfterLast is true
		// right after moveToFirst.
		imageUrls = new String[c.getCount()];
		int i = 0;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			imageUrls[i] = c.getString(0);
			LogUtil.d(this, "Immagine: "+imageUrls[i]);
			i ++;
			c.moveToNext();
		}
		c.close();
		
		// Empty URIs and failed loads both fall back to logomedio, the one bitmap that destroyItem
		// does not recycle.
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
		pager.setAdapter(new ImagePagerAdapter(imageUrls));

		CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.gallery_pager_titles);
		circleIndicator.setViewPager(pager);

	}

	/**
	 * ViewPager calls instantiateItem and destroyItem as pages come near the screen and leave it.
	 * The inflated layout itself is the key object that isViewFromObject compares.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View rootView = (View) object;
			ImageView imageView = (ImageView) rootView.findViewById(R.id.gallery_image);
			BitmapDrawable drawable =  (BitmapDrawable)imageView.getDrawable();
			if(drawable!=null){
				Bitmap bitmap = drawable.getBitmap();
				// The placeholder's bitmap is shared through the resources and drawn again, so it
				// is kept.
				if(bitmap!=null && bitmap != ((BitmapDrawable) getResources().getDrawable(R.drawable.logomedio)).getBitmap()){
					// recycle frees the pixel memory at once, and a recycled bitmap can no longer
					// be drawn.
					bitmap.recycle();
				}
			}
			((ViewPager) container).removeView(rootView);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// attachToRoot is false, so the page is added to the pager by hand below, at index 0.
			View imageLayout = inflater.inflate(R.layout.single_item_gallery_v2, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.gallery_image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.gallery_loading);
			imageLoader.displayImage(images[position], imageView, imageOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// The failure type is mapped to a short toast text, and the placeholder then
					// replaces the view's image.
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;	
					}
					Toast.makeText(LuogoGalleryV2Activity.this, message, Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.logomedio);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity match works because instantiateItem returns the page view itself.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so pages are rebuilt from imageUrls.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
