/*
 * Lists the info categories of one area, with a count of entries beside each, and opens the chosen
 * category in Infos2Activity. showAreaPage makes three database queries in turn: the area title,
 * then the categories, then the per-category counts. The counts go into numInfo, which the adapter
 * reads as rows are drawn.
 */
package it.icontact.android.dolomitilive2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.CategoriaInfo;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

import java.util.HashMap;

/**
 * 
 * Activity per mostrare la paget della categoria info
 * 
 */
public class InfosActivity extends BackgroundActivity {

	private int id_info;
	/**
	 * Entry count per category, keyed by the category id as text.
	 */
	private HashMap<String, Integer> numInfo = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infos);
		LogUtil.d(this, "onCreate");
		// Inizializzo lista categorie
		showAreaPage();
	}

	public void showAreaPage() {

		try {
			// Recupero dati inviati dai parametri
			Intent intent = getIntent();
			// Area id from the intent, 0 when the extra is absent.
			id_info = intent.getIntExtra(getPackageName() + ".idInfo", 0);

			LogUtil.d(this, "ShowArea id_info: " + id_info);
			// Prendo i dati dell'area
			Cursor c;
			// Setto il titolo info 1
			TextView tv = (TextView) findViewById(R.id.infos_text);

			// Column 4 of the area row is the title; if the area has no row, reading it throws and
			// the catch below ends setup with no list.
			c = DLProp.getDbQueryManager().getAreaMenu(id_info);
			c.moveToFirst();

			// Setto il titolo
			tv.setText(c.getString(4));

			// Setup immagine categoria
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;


			// Chiudiamo la query
			c.close();

			// Recupero le categorie
			c = DLProp.getDbQueryManager().getCategoriaInfos(id_info);
			// The array is sized from the category row count and filled in cursor order.
			CategoriaInfo[] arrayCat = new CategoriaInfo[c.getCount()];

			c.moveToFirst();
			int k = 0;
			while (!c.isAfterLast()) {
				CategoriaInfo ct = new CategoriaInfo(c.getInt(0),
						c.getString(1), c.getInt(2),
						Boolean.parseBoolean(c.getString(3)));
				arrayCat[k] = ct;
				k++;
				c.moveToNext();
			}
			c.close();

			c = DLProp.getDbQueryManager().getNumInfos(id_info);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Each row gives a category id as text and its count; a repeated id keeps the last
				// count.
				numInfo.put(c.getString(0), c.getInt(1));
				LogUtil.d(this, "### " + c.getString(0) + " = " + c.getInt(1));
				c.moveToNext();

			}
			c.close();

			LogUtil.d(this, "TOT categorie: " + arrayCat.length);
			MyListAdapter adapter = new MyListAdapter(this,
					R.layout.single_item_infos, arrayCat);
			final ListView listView1 = (ListView) findViewById(R.id.infos_listView);
			listView1.setAdapter(adapter);
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View v,
						int position, long id) {
					// Prendo la categoria selezionata
					CategoriaInfo categoria = (CategoriaInfo) listView1
							.getItemAtPosition(position);
					Intent intent = new Intent(InfosActivity.this,
							Infos2Activity.class);
					String pkg = getPackageName();

					// The whole category is sent serialized under the key Infos2Activity reads.
					intent.putExtra(pkg + ".idInfo2", categoria);

					// Riparto con la nuova activity;
					startActivity(intent);

				}
			});

		} catch (Exception e) {
			// Errors are only printed, so a failure at any step leaves the list unset.
			e.printStackTrace();
		}

	}

	static class InfoHolder {
		ImageView imgIcon;
		TextView txtTitle;
		TextView txtNumInfo;
		ImageView imgNext;
	}

	/**
	 * Binds each category to a row with its name, its entry count and an arrow over a gradient
	 * background.
	 */
	class MyListAdapter extends ArrayAdapter<CategoriaInfo> {

		Context context;
		int layoutResourceId;
		CategoriaInfo[] data = null;

		public MyListAdapter(Context context, int layoutResourceId,
				CategoriaInfo[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			InfoHolder holder = null;
			LogUtil.d(this, "position " + position + " row " + row);
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new InfoHolder();
				holder.txtTitle = (TextView) row
						.findViewById(R.id.infos_cat_name);
				holder.txtNumInfo = (TextView) row
						.findViewById(R.id.infos_cat_count);
				holder.imgNext = (ImageView) row
						.findViewById(R.id.infos_cat_arrow);

				row.setTag(holder);
			} else {
				holder = (InfoHolder) row.getTag();
			}

			CategoriaInfo cat = data[position];
			holder.txtTitle.setText(cat.getNome());
			// The id is turned into text to match numInfo's keys, e.g. id 7 looks up "7"; a
			// category with no count shows empty text, which also clears text left on a recycled
			// row.
			if (numInfo.containsKey(cat.getId()+"")) {
				holder.txtNumInfo
						.setText(numInfo.get(cat.getId()+"") + "");
			} else {
				holder.txtNumInfo.setText("");
			}

			holder.imgNext.setImageResource(R.drawable.cell_button);

			// Render del background
			int startColor = getResources().getColor(
					R.color.lista_categorie_color_1);
			int middleColor = getResources().getColor(
					R.color.lista_categorie_color_1);
			int endColor = getResources().getColor(
					R.color.lista_categorie_color_2);
			// Same gradient as the info rows: the first colour over the upper half, fading to the
			// second over the lower half.
			int[] gradiantColor = new int[3];
			gradiantColor[0] = startColor;
			gradiantColor[1] = middleColor;
			gradiantColor[2] = endColor;
			GradientDrawable g = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, gradiantColor);
			// Setta lo sfondo
			row.setBackgroundDrawable(g);

			return row;
		}

	}

}
