/*
 * Binds an array of Luogo places to list rows that show a name, town, distance and a thumbnail.
 * The constructor prepares a fallback bitmap and image-loader options once, and getView then uses
 * them for every row. getView inflates a row or reuses a recycled one, with its child views cached
 * in a LuogoHolder stored as the row's tag. It then fills the texts, takes the icon from the
 * loader's disc cache or starts an asynchronous load, and paints a gradient background.
 */
package it.icontact.android.dolomitilive2.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Luogo;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

public class Luoghi2ListAdapter extends ArrayAdapter<Luogo> {
	
	int layoutResourceId;
	private Context mContext;
	private Luogo data[] = null;
	private Bitmap bitmapDefault;
	private DisplayImageOptions displayImageOptions;
	
	public Luoghi2ListAdapter(Context mContext, int layoutResourceId,
			Luogo[] data) {
		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;	
	    // Decoded once here, so every row waiting on an asynchronous load can show the same
	    // bitmap.
	    bitmapDefault = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
	    // cacheOnDisc lets later getView calls find downloaded files through getDiscCache, and
	    // RGB_565 uses 2 bytes per pixel instead of 4.
	    displayImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		LogUtil.d(this, "position " + position + " row " + row);
		LuogoHolder holder = null;

		if(row == null) {
			// mContext must be an Activity, or this cast throws.
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new LuogoHolder();
			holder.imgIcon = (ImageView)row.findViewById(R.id.luoghi2_cat_icon);
			holder.txtTitle = (TextView)row.findViewById(R.id.luoghi2_cat_name);
			holder.txtAddress = (TextView)row.findViewById(R.id.luoghi2_txt_address);
			holder.txtDistance = (TextView)row.findViewById(R.id.luoghi2_txt_distance);
			holder.imgNext = (ImageView)row.findViewById(R.id.luoghi2_cat_arrow);
			row.setTag(holder);
		} else {
			holder = (LuogoHolder)row.getTag();
		}
		
		// Reads the constructor's array directly, so position must be within it.
		Luogo lg = data[position];
		holder.txtTitle.setText(lg.getNome());
		// A distance of 12.5 shows "12.5 km", while 200 or more leaves the field empty.
		if(lg.getDistanza() < 200d)
			holder.txtDistance.setText(lg.getDistanza() + " km");
		else
			holder.txtDistance.setText("");
		
		// getIndirizzo must not be null, and a non-empty address only gates showing the town from
		// getComune.
		if(!lg.getIndirizzo().equals("")) {
			holder.txtAddress.setText(lg.getComune());
		} else {
			holder.txtAddress.setText("");
		}
		
		holder.imgNext.setImageResource(R.drawable.cell_button);
		
		
		String imageName = lg.getImmaginePath();
		ImageLoader imageLoader = DLProp.getImageLoader();
		DiscCacheAware dca = imageLoader.getDiscCache();
		
		// use the disc-cached image directly if present, otherwise load it asynchronously
		Boolean imageExist = false;
		// A null or blank name skips the cache lookup, so imageExist stays false and the loader
		// path is taken.
		if(imageName != null && imageName.trim().length() > 0) {
			imageExist = dca.get(imageName).exists();
		}
		
		LogUtil.d(this, "File in cache: " + imageExist);
		if(!imageExist) {	
			imageLoader.displayImage(imageName, holder.imgIcon, displayImageOptions);
			// The default icon stays visible until the loader delivers the real image into the
			// same view.
			holder.imgIcon.setImageBitmap(bitmapDefault);
		} else {
			// The cached file is decoded on the calling thread, without the loader's scaling
			// options.
			holder.imgIcon.setImageBitmap(BitmapFactory.decodeFile(dca.get(imageName).getPath()));
		}
		
		int color1 = mContext.getResources().getColor(R.color.lista_categorie_color_1);
		int color2 = mContext.getResources().getColor(R.color.lista_categorie_color_2);
		// With three evenly spaced stops, the top half is solid color1 and the bottom half blends
		// into color2.
		int [] colors = {color1, color1, color2};
		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		row.setBackgroundDrawable(g);
		
		
		return row;
	}
	
	static class LuogoHolder {
		ImageView imgIcon;
		TextView txtTitle;
		ImageView imgNext;
		TextView txtAddress;
		TextView txtDistance;
	}
	
	
}
