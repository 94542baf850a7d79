/*
 * Lists the routes of a category passed in the intent or, without one, the routes linked to a
 * place whose id comes in a second extra. Each route carries its distance in km from the GPS
 * position read once at setup. Cursor rows become Percorso objects in arrayPercorsi, which is
 * sorted by distance before it is handed to Percorsi2ListAdapter. Three buttons re-sort the same
 * array by distance, duration or length and refresh the adapter, with the bold-italic button
 * marking the active order. Tapping a row opens PercorsoActivity for that route's id.
 */
package it.icontact.android.dolomitilive2;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.adapters.Percorsi2ListAdapter;
import it.icontact.android.dolomitilive2.entities.CategoriaPercorsi;
import it.icontact.android.dolomitilive2.entities.Percorso;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

import java.util.Arrays;
import java.util.Collections;

public class Percorsi2Activity extends BackgroundActivity implements LocationListener {
	private double lat;
	private double lng;
	/**
	 * latp and lngp hold the coordinates of the row currently being read from the cursor.
	 */
	private float latp;
	private float lngp;
	private Bitmap bitmapDefault;
	private DisplayImageOptions displayImageOptions;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_percorsi2);
		displayImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)).build();
		showAreaPage();   	
	}
	public void showAreaPage(){
		try {
			Intent intent = getIntent();
			String pkg 	= this.getPackageName();
			CategoriaPercorsi categoria 	= (CategoriaPercorsi)intent.getSerializableExtra(pkg + ".idPercorsi2");
			// It is 0 when absent and is used only when no category is given.
			Integer idPassanti = intent.getIntExtra(pkg + ".percorsipassanti",0);

			Cursor c;
			lat = DLProp.getGpsService().getLatitude();
			lng = DLProp.getGpsService().getLongitude();

			TextView tv = (TextView)findViewById(R.id.percorsi2_text);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			bitmapDefault = BitmapFactory.decodeResource(getResources(),R.drawable.icon);

			// A category selects all its routes; otherwise the routes linked to the place
			// idPassanti are loaded.
			if( categoria != null ){
				LogUtil.d(this, "Show ALL Percorsi " + categoria.getId() + "| Filter Passanti: " + idPassanti );
				tv.setText(categoria.getNome());
				c = DLProp.getDbQueryManager().getPercorsi(categoria.getId());
			}else{
				LogUtil.d(this, "NO ALL Percorsi: FILTERED | Filter Passanti: " + idPassanti);
				tv.setText(getResources().getString(R.string.text_percorsi_passanti));
				c = DLProp.getDbQueryManager().getPercorsiPDILuogo(idPassanti);
			}

			final Percorso[] arrayPercorsi = new Percorso[c.getCount()];
			LogUtil.d(this, "N. Percorsi: " + c.getCount());
			int k = 0;
			c.moveToFirst();
			float results[] = new float[10];
			// Reads every row once, filling arrayPercorsi in cursor order; columns 9 and 10 are
			// the route's latitude and longitude.
			while (c.isAfterLast() == false) {
				latp = c.getFloat(9);
				lngp = c.getFloat(10);
				double distanza = 10000;
				// A latitude of 0 counts as having no position, and the distance stays at 10000.
				if(latp != 0){
					// distanza in km arrotondata a una cifra decimale
					Location.distanceBetween(lat, lng, latp, lngp, results);
					// results[0] is in metres: for example, 12345 m / 100 = 123.45, which rounds
					// to 123, and / 10 gives 12.3 km.
					distanza = Math.round(results[0] / 100);
					distanza = distanza / 10;
				}
				LogUtil.d(this, "Distanza: " + distanza);
				// Column 6 is not read; null is passed in its place.
				Percorso per =	new Percorso (
						c.getInt(0),
						c.getString(1),
						c.getString(2),
						c.getString(3),
						c.getString(4),
						c.getInt(5),
						null,
						c.getString(7),
						c.getBlob(8),
						latp,
						lngp,
						c.getInt(11),
						distanza
						);
				arrayPercorsi[k] = per;
				k++;
				c.moveToNext();
			}
			c.close();

			//APPARATO BUTTON
			final Button btnDis = (Button) findViewById(R.id.percorsi2_btn_distanza);
			final Button btnDur = (Button) findViewById(R.id.percorsi2_btn_durata);
			final Button btnLun = (Button) findViewById(R.id.percorsi2_btn_lunghezza);

			
			//ORDINAMENTO PERCORSI
		    		    
			Collections.sort( Arrays.asList(arrayPercorsi),Percorso.PercorsoComparator.getComparator(Percorso.PercorsoComparator.DISTANZA_SORT));
			// Marks distance as the active order, matching the sort just above.
			btnDis.setTypeface(null, Typeface.BOLD_ITALIC);
			LogUtil.d(this, "TOT percorsi: " + arrayPercorsi.length);
			final Percorsi2ListAdapter adapter = new Percorsi2ListAdapter(this, R.layout.single_item_percorsi2 , arrayPercorsi, lat, lng);

			final ListView listView1 = (ListView)findViewById(R.id.percorsi2_listView);
			listView1.setAdapter(adapter); 
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> av, View v, int pos,
						long arg3) {
					// The route is read back from the list view, so after a re-sort the tapped row
					// still maps to the right route.
					Percorso perc = (Percorso)listView1.getItemAtPosition(pos);
					Intent intent = new Intent(Percorsi2Activity.this,PercorsoActivity.class);
					intent.putExtra("id_percorso", perc.getId()) ;
					startActivity(intent);

				}

			});



			//APPARATO CLICK
			btnDis.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Arrays.asList wraps the array without copying, so sorting reorders
					// arrayPercorsi itself, the array given to the adapter; notifyDataSetChanged
					// then redraws the rows.
					Collections.sort( Arrays.asList(arrayPercorsi),Percorso.PercorsoComparator.getComparator(Percorso.PercorsoComparator.DISTANZA_SORT));
					btnDis.setTypeface(null, Typeface.BOLD_ITALIC);
					btnDur.setTypeface(null, Typeface.NORMAL);
					btnLun.setTypeface(null, Typeface.NORMAL);
					adapter.notifyDataSetChanged();
				}

			});
			btnDur.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Collections.sort( Arrays.asList(arrayPercorsi),Percorso.PercorsoComparator.getComparator(Percorso.PercorsoComparator.DURATA_SORT));
					btnDis.setTypeface(null, Typeface.NORMAL);
					btnDur.setTypeface(null, Typeface.BOLD_ITALIC);
					btnLun.setTypeface(null, Typeface.NORMAL);
					adapter.notifyDataSetChanged();
				}

			});
			btnLun.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Collections.sort( Arrays.asList(arrayPercorsi),Percorso.PercorsoComparator.getComparator(Percorso.PercorsoComparator.LUNGHEZZA_SORT));
					btnDis.setTypeface(null, Typeface.NORMAL);
					btnDur.setTypeface(null, Typeface.NORMAL);
					btnLun.setTypeface(null, Typeface.BOLD_ITALIC);
					adapter.notifyDataSetChanged();
				}

			});
		} catch ( Exception e ){
			// Any exception ends setup here, and the steps after the failing one are skipped.
			e.printStackTrace();
		}
	}


	/**
	 * Updates lat and lng only; distances already in the list are not recomputed.
	 */
	@Override
	public void onLocationChanged(Location location) {
		LogUtil.d(this, "Location changed");
		lat = location.getLatitude();
		lng = location.getLongitude();
		Toast.makeText(this, "Location changed", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onProviderDisabled(String provider) {
		//Notifica disattivazione provider gps
		Toast.makeText(this, "Disenabled provider " + provider, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(this, "Enabled new provider " + provider, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	
	/**
	 * View references for one route row.
	 */
	static class PercorsoHolder{
		ImageView imgIcon;
		ImageView imgNext;
		TextView txtTitle;
		TextView txtInfos;
	}
}
