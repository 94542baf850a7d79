/*
 * Shows one area chosen by the int extra "<package>.area": its title and picture from the area
 * row, then a list of its sections read from the database, led by a hand-built weather entry. Each
 * onResume rebuilds the page and onStop recycles the area picture, so the two stay paired as the
 * screen is shown and hidden. Tapping a section calls Viewer, which looks up the section's type
 * and opens the matching activity, passing either a single category object or the section id.
 * MyListAdapter draws each section row with its icon and a vertical gradient of its color.
 */
package it.icontact.android.dolomitilive2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Categoria;
import it.icontact.android.dolomitilive2.entities.CategoriaFeed;
import it.icontact.android.dolomitilive2.entities.CategoriaInfo;
import it.icontact.android.dolomitilive2.entities.Sezione;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;
import it.icontact.android.dolomitilive2.util.Utils;

public class AreaActivity extends BackgroundActivity {

	/**
	 * Decoded area picture. It is recycled in onStop and decoded again by the next showAreaPage
	 * call from onResume.
	 */
	private Bitmap areaBitmap;
	/**
	 * Area id from the launching intent. Viewer also uses it for the map and weather targets, not
	 * only for building the list.
	 */
	private int id_area;
	private Bundle savedInstance;
	/**
	 * When true, the section array gets one extra slot at index 0 for the weather entry.
	 */
	private Boolean hasWeatherForecast = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		savedInstance = savedInstanceState;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_area);

		LogUtil.d(this, "onCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		showAreaPage();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The null check covers a stop before any decode succeeded, and the isRecycled check
		// avoids recycling twice.
		if ((areaBitmap != null) && (!areaBitmap.isRecycled())) {
			LogUtil.d(this, "Recycle bitmap");
			areaBitmap.recycle();
		}else
			LogUtil.d(this, "bitmap is already recycled");
	}

	public void showAreaPage() {
		try {
			Intent intent = getIntent();
			String pkg = getPackageName();
			// Falls back to 0 when the extra is missing.
			id_area = intent.getIntExtra(pkg + ".area", 0);
			LogUtil.d(this, "Selected Area: "+ id_area);

			TextView tv = (TextView) findViewById(R.id.area_text);
			ImageView im = (ImageView) findViewById(R.id.area_image);
			Cursor c = DLProp.getDbQueryManager().getArea(id_area);
			c.moveToFirst();

			tv.setText(c.getString(1));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Column 2 is a file path relative to the external storage folder, and inSampleSize 1
			// decodes at full size. decodeFile returns null if the file cannot be decoded.
			areaBitmap = BitmapFactory.decodeFile(DLProp.getExternalPath() + c.getString(2), options);
			// A value of 0 in column 6 marks a main area. Other areas get a white background
			// instead of the layout's own.
			boolean isMain = ((c.getInt(6)==0)?true:false);
			c.close();
			
			if (!isMain){
				LinearLayout rl = (LinearLayout) findViewById(R.id.area_root);
				rl.setBackgroundColor(Color.WHITE);
			}

			im.setImageBitmap(areaBitmap);

			Cursor c1 = DLProp.getDbQueryManager().getAreaMenu2(id_area);
			c1.moveToFirst();
			int k = 0;
			
			// arraySezioni è un array di Sezioni. 
			// Il primo elemento è quello con il meteo. Viene creato manualmente
			Sezione[] arraySezioni;
			// Example: with 5 section rows and the weather entry, the array has 6 slots, with the
			// weather at index 0 and the rows at 1 to 5. Because k is already 1, the row loop
			// starts filling at index 1.
			if (hasWeatherForecast){
				arraySezioni = new Sezione[c1.getCount()+1];
				//Dati meteo inseriti come una sezione tra le altre
				arraySezioni[k++] = new Sezione(0, "Meteo", "_ARPAV", "#45A8F4");
			}else{
				arraySezioni = new Sezione[c1.getCount()];
			}

			while (!c1.isAfterLast()) {
				// Columns are read in Sezione's order of id, name, icon path and color, which are
				// columns 0, 4, 2 and 3.
				arraySezioni[k++] = new Sezione(c1.getInt(0), c1.getString(4),c1.getString(2), c1.getString(3));
				c1.moveToNext();
			}
			LogUtil.d(this, "TOT sezioni: "+ arraySezioni.length);
			c1.close();

			MyListAdapter adapter = new MyListAdapter(this,	R.layout.single_item_area, arraySezioni);

			final ListView listView1 = (ListView) findViewById(R.id.area_listView);
			listView1.setAdapter(adapter);
			// The list item is the Sezione itself, so its id drives Viewer. The weather entry has
			// id 0.
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Sezione sezione = (Sezione) listView1.getItemAtPosition(position);

					Viewer(sezione.getId());
				}
			});
		} catch (Exception e) {
			// Any failure, such as an empty cursor or a missing view, is only printed, leaving the
			// page partly filled.
			e.printStackTrace();
		}

	}

	/**
	 * Id 0 skips the database and is treated as the weather type. For FEED, INFO and LUOGHI, a
	 * section with exactly one category goes straight to the detail activity with that category as
	 * extra, while zero or several categories open the list activity with the section id. An
	 * unknown type opens nothing.
	 */
	public void Viewer(int id) {
		String tipo;
		if (id != 0) {
			Cursor c = DLProp.getDbQueryManager().getTipo(id);
			c.moveToFirst();
			tipo = c.getString(0);
			c.close();
		} else
			tipo = "ARPAV";
		LogUtil.d(this, "Tipo elemento: " + tipo);
		if (tipo.equals("FEED")) {
			Cursor c2 = DLProp.getDbQueryManager().getCategoriaFeeds(id);
			c2.moveToFirst();
			// After moveToFirst, isLast is true only for a one-row cursor. An empty cursor gives
			// false and falls through to the list branch.
			if (c2.isLast()) {
				Intent intent = new Intent(this, EventiFeed2Activity.class);
				String pkg = getPackageName();
				// Column 3 holds visibility as text; Boolean.parseBoolean gives true only for
				// "true", ignoring case.
				CategoriaFeed feed = new CategoriaFeed(c2.getInt(0), c2.getString(1), c2.getInt(2), Boolean.parseBoolean(c2.getString(3)));
				intent.putExtra(pkg + ".idEventi2", feed);
				c2.close();
				startActivity(intent);
			} else {
				c2.close();
				Intent intent = new Intent(this, EventiFeedActivity.class);
				String pkg = getPackageName();
				intent.putExtra(pkg + ".idEventi", id);
				startActivity(intent);
			}
		} else if (tipo.equals("INFO")) {
			Cursor c2 = DLProp.getDbQueryManager().getCategoriaInfos(id);
			c2.moveToFirst();
			if (c2.isLast()) {
				Intent intent = new Intent(this, Infos2Activity.class);
				String pkg = getPackageName();
				CategoriaInfo ct = new CategoriaInfo(c2.getInt(0), c2.getString(1), c2.getInt(2), Boolean.parseBoolean(c2.getString(3)));
				intent.putExtra(pkg + ".idInfo2", ct);
				c2.close();
				startActivity(intent);
			} else {
				c2.close();
				Intent intent = new Intent(this, InfosActivity.class);
				String pkg = getPackageName();
				intent.putExtra(pkg + ".idInfo", id);
				startActivity(intent);
			}
		} else if (tipo.equals("LUOGHI")) {
			Cursor c2 = DLProp.getDbQueryManager().getCategoriaLuoghi(id);
			c2.moveToFirst();
			if (c2.isLast()) {
				Categoria ct = new Categoria(c2.getInt(0), c2.getString(1), c2.getInt(2), Boolean.parseBoolean(c2.getString(3)), c2.getString(4) );
				// Ci volevano -> idcategoria = 0, titolo = 1, id_section =2, visible=3, where=4
				Intent intent = new Intent(this, Luoghi2Activity.class);
				String pkg = getPackageName();
				intent.putExtra(pkg + ".idLuoghi2", ct );
				c2.close();
				startActivity(intent);
			} else {
				c2.close();
				Intent intent = new Intent(this, LuoghiActivity.class);
				String pkg = getPackageName();
				intent.putExtra(pkg + ".idLuoghi", id);
				startActivity(intent);
			}
		} else if (tipo.equals("MAPPA")) {
			Intent intent = new Intent(this, GlobalMapActivity.class);
			String pkg = getPackageName();
			// The map gets the area id, not the section id.
			intent.putExtra(pkg + ".idMappa", id_area);
			startActivity(intent);
		} else if (tipo.equals("PERCORSI")) {
			Intent intent = new Intent(this, PercorsiActivity.class);
			String pkg = getPackageName();
			intent.putExtra(pkg + ".idPercorsi", id);
			startActivity(intent);
		} else if (tipo.equals("ARPAV")) {
			Intent intent = new Intent(this, MeteoActivity.class);
			String pkg = getPackageName();
			// The weather id is 2 for the Zoldo area and 3 for every other area.
			intent.putExtra(pkg + ".id", ((DLProp.idZoldo == id_area)?2:3));
			
			// The weather screen opens only with a network connection. Otherwise a short toast is
			// shown.
			if(Utils.isInternetAvailable(this)){
				startActivity(intent);			
			} else {
				Toast.makeText(this, R.string.noNetworkAvailable, Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * Caches the row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	static class CategoriaHolder {
		ImageView imgIcon;
		ImageView imgNext;
		TextView txtTitle;
	}

	class MyListAdapter extends ArrayAdapter<Sezione> {
		Context context;
		int layoutResourceId;
		Sezione data[] = null;
		/**
		 * Holds only the last decoded icon; each row's ImageView keeps its own bitmap.
		 */
		private Bitmap iconBitmap;

		public MyListAdapter(Context context, int layoutResourceId, Sezione[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			CategoriaHolder holder = null;
			LogUtil.d(this, "position "+ position + " row "+ row);
			// A null convertView means there is no row to reuse, so one is inflated and given a
			// new holder.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new CategoriaHolder();
				holder.imgIcon = (ImageView) row.findViewById(R.id.area_cat_icon);
				holder.txtTitle = (TextView) row.findViewById(R.id.area_cat_name);
				holder.imgNext = (ImageView) row.findViewById(R.id.area_cat_arrow);
				
				row.setTag(holder);
			} else {
				holder = (CategoriaHolder) row.getTag();
			}

			Sezione cat = data[position];
			holder.txtTitle.setText(cat.getNome());
			holder.imgNext.setImageResource(R.drawable.cell_button);
			
			// A null or empty icon leaves the icon view as it is. The marker "_ARPAV" from the
			// weather entry selects the built-in weather drawable instead of a file.
			if (cat.getIcona() != null && !"".equals(cat.getIcona())) {
				String fullPath = DLProp.getExternalPath() + cat.getIcona();
				
				if(cat.getIcona().equals("_ARPAV")){
					holder.imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.meteo_icon));
				}else{
					iconBitmap = BitmapFactory.decodeFile(fullPath);
					holder.imgIcon.setImageBitmap(iconBitmap);
				}
				
			}

			// The gradient runs top to bottom from the section color to the same color at alpha
			// 190 of 255, so "#45A8F4" goes from opaque 0xFF45A8F4 down to 0xBE45A8F4. parseColor
			// throws on a malformed color string.
			int color1 = Color.parseColor(cat.getColore());
			int color2 = Color.argb(190, Color.red(color1), Color.green(color1), Color.blue(color1));
			int colors[] = new int[] { color1, color2 };
			GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
			
			row.setBackgroundDrawable(g);
			return row;
		}

	}
}
