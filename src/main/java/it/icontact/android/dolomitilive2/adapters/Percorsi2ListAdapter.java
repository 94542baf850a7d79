/*
 * Builds one list row per Percorso from an array. Each row shows the name, the length and
 * duration, and the distance from a fixed point when the item has coordinates. It also shows an
 * image whose name comes from a database lookup, and paints a gradient background. Row views are
 * reused through a PercorsoHolder kept in the row's tag. An image already in the loader's disc
 * cache is decoded directly; otherwise the default bitmap is shown and the ImageLoader fetches the
 * image.
 */
package it.icontact.android.dolomitilive2.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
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
import it.icontact.android.dolomitilive2.entities.Percorso;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

/**
 * Adapter for the list of percorsi.
 * 
 */

public class Percorsi2ListAdapter extends ArrayAdapter<Percorso> {
	
	int layoutResourceId;
	private Context mContext = null;
	private Percorso data[] = null;
	private Bitmap bitmapDefault;
	private DisplayImageOptions displayImageOptions;
	/**
	 * Reference point for the "Distanza da qui" line, fixed for the adapter's lifetime.
	 */
	private double lat,lng;
	
	/**
	 * The context must be an Activity, because getView casts it to get a LayoutInflater.
	 */
	public Percorsi2ListAdapter(Context context, int layoutResourceId, Percorso[] data, double lat, double lng) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
		mContext = context;
        this.data = data;
        this.lat=lat;
        this.lng=lng;
        // Decoded once and shared by every row that has no cached image.
        bitmapDefault = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        // An empty URI shows ic_launcher. Fetched images are cached on disc, decoded as RGB_565
        // with in-sample scaling, and faded in over 300 ms.
        displayImageOptions =new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
	}
     
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		// A recycled row already carries its holder, so findViewById runs only when a row is first
		// inflated.
		View row = convertView;
	    PercorsoHolder holder = null;   
	    
	    if(row == null) {
	        
	        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
	        row = inflater.inflate(layoutResourceId, parent, false);
	        
	        holder = new PercorsoHolder();
	        holder.imgIcon = (ImageView)row.findViewById(R.id.percorsi2_cat_icon);
	        holder.txtTitle = (TextView)row.findViewById(R.id.percorsi2_cat_name);
	        holder.txtInfos = (TextView)row.findViewById(R.id.percorsi2_txt_descr);
	        holder.imgNext = (ImageView)row.findViewById(R.id.percorsi2_cat_arrow);
	        
	        row.setTag(holder);
	        
	    } else {
	        
	        holder = (PercorsoHolder)row.getTag();
	    }
	    
	    Percorso per = data[position];
	    
	    holder.txtTitle.setText(per.getNome());
        // A length or duration of 0 or below shows "N.A.".
        holder.txtInfos.setText("km: "+ (per.getLunghezza()>0 ? per.getLunghezza() : "N.A.") 
        		+" | Durata: "+(per.getDurata()>0 ? (per.getDurata()+"'") : "N.A."));
        
        // distanceBetween writes the distance in metres to results[0]. Dividing by 1000 and
        // rounding gives km; for example, 12,400 m gives 12.
        if (per.hasGeoreferentiation()){
        	float[] results = new float[3];
        	Location.distanceBetween(per.getLat().floatValue(), per.getLng().floatValue(), lat, lng, results);
        	int distanza = Math.round(results[0]/1000);
        	// Distances of 500 km or more are hidden. Either way a second line is appended, so
        	// every row's info text has two lines.
        	if (distanza < 500){
        		holder.txtInfos.append("\nDistanza da qui: "+ distanza +"km");
        	}else{
        		holder.txtInfos.append("\n ");
        	}
        }else{
        	holder.txtInfos.append("\n ");
        }
	    
	    holder.imgNext.setImageResource(R.drawable.cell_button);
	    
	    //recupero immagine
		String imageName = "";
        // Only the first row's column 1 is used as the image name; with no rows the name stays
        // empty.
        Cursor c2 = DLProp.getDbQueryManager().getImgsPercorso(per.getId());
        c2.moveToFirst();
        if(!c2.isAfterLast()){
             imageName = c2.getString(1);
        }
        c2.close();
	    
	    // the  immagine for this percorso
    	ImageLoader imageLoader = DLProp.getImageLoader();
        final DiscCacheAware dca = imageLoader.getDiscCache();
        Boolean imageExist = false;
        
        // A null or blank name skips the cache check, so such rows take the default-icon path.
        if (imageName!= null && imageName.trim().length()>0){
        	imageExist = dca.get(imageName).exists();
        }
        
        LogUtil.d(this, "File in cache: "+imageExist);
        
        if (!imageExist){
	        // The default icon goes first, so an image the loader sets at once stays.
	        holder.imgIcon.setImageBitmap(this.bitmapDefault);
        	imageLoader.displayImage(imageName, holder.imgIcon, displayImageOptions);
	    }else{
	    	//if the file exist on cache set directly the image on the holder icon
	    	holder.imgIcon.setImageBitmap(BitmapFactory.decodeFile(dca.get(imageName).getPath()));
	    }
	    
        // A fresh gradient is built per row. Three evenly spaced stops with color1 twice keep the
        // top half solid color1, then blend to color2 at the bottom.
        int color1 = mContext.getResources().getColor(R.color.lista_categorie_color_1);
        int color2 = mContext.getResources().getColor(R.color.lista_categorie_color_2);
        int[] colors = new int[] { color1, color1, color2 };
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        row.setBackgroundDrawable(g);
	    
	    return row;
	    
	}
	
	/**
	 * Caches the four child views of a row so reuse avoids repeated lookups.
	 */
	static class PercorsoHolder {
	    ImageView imgIcon;
	    TextView txtTitle;
	    TextView txtInfos;
	    ImageView imgNext;
	}

}
