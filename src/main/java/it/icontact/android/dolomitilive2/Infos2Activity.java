/*
 * Lists the info entries of one info category and opens the chosen entry in InfoActivity. The
 * category arrives serialized from InfosActivity. Its entries are read from the database into an
 * array that backs MyListAdapter, whose rows reuse recycled views through an InfoHolder tag.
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
import it.icontact.android.dolomitilive2.entities.Info;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

/**
 * 
 * Activity per mostrare la paget della categoria info 2
 * 
 */
public class Infos2Activity extends BackgroundActivity {

	private String provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infos2);
		LogUtil.d(this, "onCreate");
		// Inizializzo lista categorie
		showAreaPage();
	}

	public void showAreaPage() {

		// Any exception, such as a missing extra or a failed query, is only printed, leaving the
		// screen without a list.
		try {
			// Recupero dati inviati dai parametri
			Intent intent = getIntent();
			CategoriaInfo categoria = (CategoriaInfo) intent
					.getSerializableExtra(getPackageName() + ".idInfo2");

			LogUtil.d(this, "ShowArea " + categoria.getId());

			// Setto il titolo info 1
			TextView tv = (TextView) findViewById(R.id.infos2_text);

			// Setto il titolo
			tv.setText(categoria.getNome());

			// Setup immagine categoria
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;

			// Recupero le info
			Cursor c = DLProp.getDbQueryManager().getInfos(categoria.getId());
			// The array is sized from the row count, so each row fills one slot in cursor order;
			// with no rows the list is empty.
			Info[] arrayInfo = new Info[c.getCount()];

			c.moveToFirst();
			int k = 0;
			while (!c.isAfterLast()) {
				// Strings from columns 2 and 3 and ints from columns 0 and 1 are passed to the
				// Info constructor in that order.
				Info info = new Info(c.getString(2), c.getString(3),
						c.getInt(0), c.getInt(1));
				
				arrayInfo[k] = info;
				k++;
				c.moveToNext();
			}
			c.close();
			LogUtil.d(this, "TOT info: " + arrayInfo.length);

			MyListAdapter adapter = new MyListAdapter(this,
					R.layout.single_item_infos2, arrayInfo);
			final ListView listView1 = (ListView) findViewById(R.id.infos2_listView);
			listView1.setAdapter(adapter);
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View v,
						int position, long id) {
					// Prendo l'info selezionata
					Info info = (Info) listView1
							.getItemAtPosition(position);
					Intent intent = new Intent(Infos2Activity.this,
							InfoActivity.class);

					intent.putExtra(getPackageName() + ".info", info);

					// Riparto con la nuova activity;
					startActivity(intent);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Caches a row's child views so recycled rows skip the lookups.
	 */
	static class InfoHolder {
		ImageView imgIcon;
		TextView txtTitle;
		ImageView imgNext;
	}

	/**
	 * Binds each Info to a row showing its title, a fixed icon and arrow, and a gradient
	 * background.
	 */
	class MyListAdapter extends ArrayAdapter<Info> {

		Context context;
		int layoutResourceId;
		Info[] data = null;

		public MyListAdapter(Context context, int layoutResourceId,
				Info[] data) {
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
			// A new row is inflated and its views cached in the tag only when no recycled view is
			// given; otherwise the cached holder is reused.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new InfoHolder();
				holder.imgIcon = (ImageView) row
						.findViewById(R.id.infos2_cat_icon);
				holder.txtTitle = (TextView) row
						.findViewById(R.id.infos2_cat_name);
				holder.imgNext = (ImageView) row
						.findViewById(R.id.infos2_cat_arrow);

				row.setTag(holder);
			} else {
				holder = (InfoHolder) row.getTag();
			}

			Info cat = data[position];
			holder.txtTitle.setText(cat.getTitle());
			holder.imgNext.setImageResource(R.drawable.cell_button);
			holder.imgIcon.setImageResource(R.drawable.icon);
			// Render del background
			int startColor = getResources().getColor(
					R.color.lista_categorie_color_1);
			int middleColor = getResources().getColor(
					R.color.lista_categorie_color_1);
			int endColor = getResources().getColor(
					R.color.lista_categorie_color_2);
			// Three evenly spaced stops with the first colour twice keep the upper half in that
			// colour and fade to the second colour over the lower half.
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
