/*
 * Shows the categories of one route area, whose id comes from an intent extra, and opens the next
 * screen for the category the user taps. showAreaPage runs three queries in a fixed order: the
 * area menu row for the heading text, the categories for the list rows, and the route count per
 * category into numPercorsi. The adapter reads numPercorsi while binding rows, so the map has to
 * be filled before the adapter is set. Any exception during setup is caught and printed, which
 * leaves the screen only partly filled.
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
import it.icontact.android.dolomitilive2.entities.CategoriaPercorsi;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

import java.util.HashMap;

public class PercorsiActivity extends BackgroundActivity {

	/**
	 * Area id read from the launching intent; when the extra is absent it defaults to 0 and is
	 * passed as is to every query.
	 */
	private int idPercorsi;

	/**
	 * Category id, as a string, mapped to its route count; filled once in showAreaPage and read by
	 * the adapter for each row.
	 */
	private HashMap<String, Integer> numPercorsi = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_percorsi);

		LogUtil.d(this, "onCreate");

		showAreaPage();
	}

	public void showAreaPage() {
		try {
			Intent intent = getIntent();
			String pkg = getPackageName();

			// Recupero l'id percorsi
			idPercorsi = intent.getIntExtra(pkg + ".idPercorsi", 0);

			LogUtil.d(this, "ShowArea idPercorsi: " + idPercorsi);

			TextView tv = (TextView) findViewById(R.id.percorsi_text);
			Cursor masterAreaMenu = DLProp.getDbQueryManager().getAreaMenu(
					idPercorsi);

			// Column 4 of the first row is the heading; with no rows getString throws and the
			// catch block stops setup before the list exists.
			masterAreaMenu.moveToFirst();
			tv.setText(masterAreaMenu.getString(4));

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;


			masterAreaMenu.close();

			int i = 0;

			Cursor categoriaPercorsiCursor = DLProp.getDbQueryManager()
					.getCategoriaPercorsi(idPercorsi);

			// Sized from the row count so each cursor row fills one slot in order, with i pointing
			// at the next free slot.
			CategoriaPercorsi[] arrayCat = new CategoriaPercorsi[categoriaPercorsiCursor
					.getCount()];

			categoriaPercorsiCursor.moveToFirst();

			while (!categoriaPercorsiCursor.isAfterLast()) {
				// Column 3 is text parsed with Boolean.parseBoolean, so only "true" in any letter
				// case gives true; null or other text gives false.
				CategoriaPercorsi categoria = new CategoriaPercorsi(
						categoriaPercorsiCursor.getInt(0),
						categoriaPercorsiCursor.getString(1),
						categoriaPercorsiCursor.getInt(2),
						Boolean.parseBoolean(categoriaPercorsiCursor
								.getString(3)));

				arrayCat[i] = categoria;

				i++;

				categoriaPercorsiCursor.moveToNext();
			}

			categoriaPercorsiCursor.close();

			Cursor numPercorsiCursor = DLProp.getDbQueryManager()
					.getNumPercorsi(idPercorsi);

			numPercorsiCursor.moveToFirst();

			while (!numPercorsiCursor.isAfterLast()) {

				// Keyed by column 0 read as a string to match the categoria.getId() + "" lookup in
				// getView; a repeated key keeps the last count.
				numPercorsi.put(numPercorsiCursor.getString(0),
						numPercorsiCursor.getInt(1));

				LogUtil.d(this,
						"Num Percorsi " + numPercorsiCursor.getString(0)
								+ " = " + numPercorsiCursor.getInt(1));

				numPercorsiCursor.moveToNext();
			}

			numPercorsiCursor.close();

			LogUtil.d(this, "TOT categorie: " + arrayCat.length);

			MyListAdapter adapter = new MyListAdapter(this,
					R.layout.single_item_percorsi, arrayCat);

			final ListView listView1 = (ListView) findViewById(R.id.percorsi_listView);

			listView1.setAdapter(adapter);

			listView1
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							CategoriaPercorsi categoria = (CategoriaPercorsi) listView1
									.getItemAtPosition(position);
							Intent intent1 = new Intent(PercorsiActivity.this,
									Percorsi2Activity.class);
							String pkg1 = getPackageName();
							// The whole category object goes in the extra, which putExtra accepts
							// only for Serializable or Parcelable values.
							intent1.putExtra(pkg1 + ".idPercorsi2", categoria);
							startActivity(intent1);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row child views cached in the row tag so a recycled row skips findViewById.
	 */
	static class LuogoHolder {
		TextView txtTitle;
		TextView txtNumPercorsi;
		ImageView imgIcon;
		ImageView imgNext;
	}

	/**
	 * Inner, not static, so getView can read numPercorsi of the enclosing activity.
	 */
	class MyListAdapter extends ArrayAdapter<CategoriaPercorsi> {

		Context context;
		int layoutResourceId;
		CategoriaPercorsi data[] = null;

		public MyListAdapter(Context context, int layoutResourceId,
				CategoriaPercorsi[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			LuogoHolder holder = null;

			// Only a new row is inflated and tagged; a recycled convertView reuses the holder
			// stored in its tag.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new LuogoHolder();
				holder.txtTitle = (TextView) row
						.findViewById(R.id.percorsi_cat_name);
				holder.txtNumPercorsi = (TextView) row
						.findViewById(R.id.percorsi_cat_count);
				holder.imgNext = (ImageView) row
						.findViewById(R.id.percorsi_cat_arrow);

				row.setTag(holder);
			} else {
				holder = (LuogoHolder) row.getTag();
			}

			CategoriaPercorsi categoria = data[position];
			holder.txtTitle.setText(categoria.getNome());

			// A category missing from the map shows an empty count: with {"3"=12}, id 3 shows "12"
			// and id 7 shows "".
			if (numPercorsi.containsKey(categoria.getId() + "")) {
				holder.txtNumPercorsi.setText(""
						+ numPercorsi.get(categoria.getId() + ""));
			} else {
				holder.txtNumPercorsi.setText("");
			}

			holder.imgNext.setImageResource(R.drawable.cell_button);

			int color1 = getResources().getColor(
					R.color.lista_categorie_color_1);

			int color2 = getResources().getColor(
					R.color.lista_categorie_color_2);

			// GradientDrawable spaces the three colors evenly top to bottom, so repeating color1
			// keeps the upper half solid and fades to color2 only in the lower half.
			int[] colors = { color1, color1, color2 };

			GradientDrawable g = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, colors);

			// A new gradient is built and set every time a row is bound, recycled rows included.
			row.setBackgroundDrawable(g);

			return row;
		}

	}
}
