/*
 * Shows the places of one category, or of one route filter, as a list sorted with Luogo's own
 * ordering and tagged with a distance from the last GPS fix. onCreate builds image options and
 * then calls showAreaPage. showAreaPage reads the category or filter id from the intent and
 * queries the database. It computes each place's distance from lat/lng, attaches the place's first
 * image name, sorts the array and binds it to the list. The LocationListener callbacks overwrite
 * lat/lng, which showAreaPage reads only when it runs.
 */
package it.icontact.android.dolomitilive2;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.adapters.Luoghi2ListAdapter;
import it.icontact.android.dolomitilive2.entities.Categoria;
import it.icontact.android.dolomitilive2.entities.Luogo;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

import java.util.Arrays;

public class Luoghi2Activity extends BackgroundActivity implements LocationListener {

	/**
	 * Scratch values for the current cursor row, overwritten on each loop pass before being passed
	 * to Luogo.
	 */
	private float latp;
	private float lngp;
	private String provider;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_luoghi2);
		LogUtil.d(this, "onCreate");
		displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build(); 

		showAreaPage();

	}

	static class LuogoHolder {
		TextView txtTitle;
		TextView txtAddress;
		TextView txtDistance;
		ImageView imgIcon;
		ImageView imgNext;
	}
	private double lat = 0;
	private double lng = 0;
	
	private Bitmap bitmapDefault;

	public void showAreaPage(){

		try {

			Intent intent = getIntent();
			String pkg = getPackageName();
			// A null category, or a missing extra, selects the route branch below, which filters
			// by the pdipercorso id; that id defaults to 0.
			Categoria categoria = (Categoria)intent.getSerializableExtra(pkg + ".idLuoghi2");
			Integer idPdi = intent.getIntExtra(pkg + ".pdipercorso", 0);
			
			lat = DLProp.getGpsService().getLatitude();
			lng = DLProp.getGpsService().getLongitude();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;

			bitmapDefault = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

			TextView tv = (TextView) findViewById(R.id.luoghi2_text);
			Cursor c;
			if (categoria != null) {
				LogUtil.d(this, "ShowArea " + categoria.getId() + "| Filter PDI: "+idPdi);
				tv.setText(categoria.getNome());

				c = DLProp.getDbQueryManager()
						.getLuoghi(categoria.getId());
			} else {
				LogUtil.d(this, "NO Area: FILTERED" + "| Filter PDI: "+idPdi);

				tv.setText(getResources()
						.getString(R.string.text_pdi_percorso));				
				c = DLProp.getDbQueryManager().getLuoghiPDIPercorso(idPdi,0);
			}

			// The array is sized from the row count, and the loop fills exactly one slot per row.
			Luogo arrayLuoghi[] = new Luogo[c.getCount()];
			c.moveToFirst();
			int k = 0;

			// distanceBetween writes the distance in metres to results[0]; only that slot is read
			// here.
			float[] results = new float[10];
			
			while (!c.isAfterLast()) {

				// Latitude comes from column 7 and longitude from column 6.
				latp = c.getFloat(7);
				lngp = c.getFloat(6);
				
				double dist=0;
				
				// Only latitude is tested for zero; a row with latitude 0 gets the fixed value
				// 10000 rather than a computed distance.
				if(latp!=0){
					Location.distanceBetween(lat, lng, latp, lngp, results);
					// distance in km, rounded to one decimal
					dist =  Math.round(results[0] / 100.0F);
					// dist is a double, so this keeps the decimal, e.g. 12345 m gives 123
					// and then 12.3.
					dist = dist / 10;
				}else{
					//luoghi con lat e lon a 0 li metto in fondo;
					dist = 10000;
				}
				LogUtil.d(this, "Distanza: " + dist );
				// Columns 0 to 11 map in order onto the constructor arguments. Column 10 goes
				// through Boolean.parseBoolean, so only "true" in any case gives true, and null
				// gives false.
				Luogo lg = new Luogo(c.getInt(0), c.getString(1),
						c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), latp,
						lngp, c.getString(8),
						c.getString(9), Boolean.parseBoolean(c.getString(10)), 
						c.getString(11),
						dist);
				
				// Only the first image row is used, taking its name from column 1; with no rows,
				// or an empty name, the place keeps its default image path.
				Cursor c2 = DLProp.getDbQueryManager().getImgsLuogo(lg.getId());
				c2.moveToFirst();
				if(!c2.isAfterLast()){
					String imageName = c2.getString(1);
					if(imageName!=null && !"".equals(imageName)){
						LogUtil.d(this, "Set first img path: " + imageName );
						lg.setImmaginePath(imageName);				
					}	

				}
				c2.close();
				
				arrayLuoghi[k++] = lg;
				c.moveToNext();
			}
			c.close();

			// Sorting happens after every Luogo is built, so the list order follows Luogo's
			// compareTo and not the cursor order.
			Arrays.sort(arrayLuoghi);
			
			LogUtil.d(this, "TOT luoghi: " + arrayLuoghi.length);
			Luoghi2ListAdapter adapter = new Luoghi2ListAdapter(this,
					R.layout.single_item_luoghi2, arrayLuoghi);
			// Declared final so the click listener can read the clicked item back from the same
			// list.
			final ListView listView1 = (ListView) findViewById(R.id.luoghi2_listView);
			listView1.setAdapter(adapter);

			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// The list item is passed whole to LuogoActivity under the key "luogo".
					Luogo lg = (Luogo) listView1.getItemAtPosition(position);

					Intent intent = new Intent(Luoghi2Activity.this, LuogoActivity.class);
					intent.putExtra("luogo", lg);
					
					startActivity(intent);
				}
			});

		} catch (Exception e) {
			// Any failure, for example a cursor error, is only printed, and the list is left
			// without an adapter.
			e.printStackTrace();
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		LogUtil.d(this, "Location changed");
		// Only the stored coordinates change; distances already shown stay as computed.
		lat = location.getLatitude();
		lng = location.getLongitude();
		Toast.makeText(this, "Location changed", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(this, "Disenabled provider " + provider,
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(this, "Enabled new provider " + provider,
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private DisplayImageOptions displayImageOptions;

}
