package it.icontact.android.dolomitilive2.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.icontact.android.R;

/**
 * Map info window showing the marker title in red and an image from imagePath. One inflated view
 * is reused for every marker.
 */
public class CustomImageWindowAdapter implements GoogleMap.InfoWindowAdapter{

	/**
	 * Shared by all markers, so every render overwrites its title and image.
	 */
	private final View mWindow;
	private DisplayImageOptions displayImageOptions;
	private String imagePath;
	private boolean showImage = true;

	public CustomImageWindowAdapter(Activity activity) {

// prepare the rendering view
		LogUtil.d(this, "Activity passed: " + activity.getPackageName());
		this.mWindow = activity.getLayoutInflater().inflate(R.layout.custom_image_window, null);
		// Uses the launcher icon for an empty URI, clears the view before loading, caches on disc,
		// decodes in RGB_565 at 2 bytes per pixel, and fades in over 300 ms.
		this.displayImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.resetViewBeforeLoading()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
	}

	/**
	 * Returning a view here replaces the whole default window frame.
	 */
	@Override
	public View getInfoWindow(Marker marker) {

		render(marker, mWindow);
		return mWindow;
	}
	
	/**
	 * Must be set before the window renders, because render looks up this path in the disc cache.
	 */
	public void setImage(String path){
		this.imagePath = path;
	}

	/**
	 * Hides the image: the window then shows only the title.
	 */
	public void noImage(){
		this.showImage = false;
	}

	/**
	 * Renders windows content
	 * @param marker  the marker
	 * @param view    the current bubble
	 */
	private void render(Marker marker, View view) {
		// title of the infobox of current marker
		String title = marker.getTitle();

		TextView titleUi = ((TextView) view
				.findViewById(R.id.custom_image_bubble_title));

		if (title != null) {
			// Spannable string allows us to edit the formatting of the text.
			SpannableString titleText = new SpannableString(title);
			// The span covers the whole title.
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					titleText.length(), 0);
			titleUi.setText(titleText);
		} else {
			titleUi.setText("");
		}

		// image management
		ImageView image = (ImageView) view.findViewById(R.id.custom_image_bubble_image);
		// Without a path, or after noImage(), only the title shows.
		if (!showImage || imagePath == null) {
			image.setVisibility(View.GONE);
			return;
		}
		image.setVisibility(View.VISIBLE);
		ImageLoader imageLoader = DLProp.getImageLoader();
		DiscCacheAware dca = imageLoader.getDiscCache();
		// A load starts only when the file is not in the disc cache. When it is cached, the view
		// shows the cached file at once, since it may still hold another marker's image.
		Boolean imageExist = dca.get(imagePath).exists();
		LogUtil.d(this, "File in cache: " + imageExist);
		if(!imageExist)
			imageLoader.displayImage(imagePath, image, this.displayImageOptions);
		else
			image.setImageBitmap(BitmapFactory.decodeFile(dca.get(imagePath).getPath()));

	}

	@Override
	public View getInfoContents(Marker marker) {

		TextView tvTitle = ((TextView) mWindow.findViewById(R.id.custom_image_bubble_title));
		
		tvTitle.setText(marker.getTitle());

		ImageView view = (ImageView) mWindow.findViewById(R.id.custom_image_bubble_image);
		
		return mWindow;
	}
    
}
