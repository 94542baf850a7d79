/*
 * Shows the categories of one area, each with its place count, and opens Luoghi2Activity for the
 * tapped category. showAreaPage runs three queries in order: the area row for the title, the
 * category rows into an array, and the per-category counts into numLuoghi. The adapter is built
 * only after that, because getView reads numLuoghi for every row. The Categoria is passed under
 * the package name plus ".idLuoghi2", the key Luoghi2Activity reads.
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
import it.icontact.android.dolomitilive2.entities.Categoria;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

import java.util.HashMap;

public class LuoghiActivity extends BackgroundActivity {

	private int id_luoghi;
	/**
	 * Keyed by the category id as a string; getView looks it up with the same id + "" form.
	 */
	private HashMap<String, Integer> numLuoghi = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_luoghi);
		LogUtil.d(this, "onCreate");

		showAreaPage();

	}

	public void showAreaPage() {

		try {

			Intent intent = getIntent();
			String pkg = getPackageName();
			// The area id defaults to 0 when the extra is absent.
			id_luoghi = intent.getIntExtra(pkg + ".idLuoghi", 0);
			LogUtil.d(this, "ShowArea id_luoghi: " + id_luoghi);

			TextView tv = (TextView) findViewById(R.id.luoghi_text);
			Cursor c = DLProp.getDbQueryManager().getAreaMenu(id_luoghi);
			// The title is taken from column 4 of the first row. With no row, getString throws,
			// and the catch ends the whole setup.
			c.moveToFirst();
			tv.setText(c.getString(4));

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;

			c.close();

			c = DLProp.getDbQueryManager().getCategoriaLuoghi(id_luoghi);

			Categoria arrayCat[] = new Categoria[c.getCount()];
			c.moveToFirst();
			int k = 0;
			while (!c.isAfterLast()) {
				// Column 3 is parsed with Boolean.parseBoolean, so any value other than "true"
				// becomes false.
				Categoria ct = new Categoria(c.getInt(0), c.getString(1),
						c.getInt(2), Boolean.parseBoolean(c.getString(3)),
						c.getString(4));
				arrayCat[k++] = ct;
				c.moveToNext();

			}
			c.close();

			// Each row is expected as (category id, count); a repeated id overwrites the earlier
			// count.
			c = DLProp.getDbQueryManager().getNumLuoghi(id_luoghi);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				numLuoghi.put(c.getString(0), c.getInt(1));
				LogUtil.d(this, "### " + c.getString(0) + " = " + c.getInt(1));
				c.moveToNext();
			}
			c.close();

			LogUtil.d(this, "TOT categorie: " + arrayCat.length);
			MyListAdapter adapter = new MyListAdapter(this,
					R.layout.single_item_luoghi, arrayCat);
			final ListView listView1 = (ListView) findViewById(R.id.luoghi_listView);
			listView1.setAdapter(adapter);

			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					Categoria categoria = (Categoria) listView1
							.getItemAtPosition(position);

					Intent intent = new Intent(LuoghiActivity.this,
							Luoghi2Activity.class);
					String pkg = getPackageName();
					// This key must match the one Luoghi2Activity reads, or that screen falls into
					// its route-filter branch.
					intent.putExtra(pkg + ".idLuoghi2", categoria);
					startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	static class LuogoHolder {
		TextView txtTitle;
		TextView txtNumLuoghi;
		ImageView imgIcon;
		ImageView imgNext;
	}

	/**
	 * Inner rather than static, so getView can read the activity's numLuoghi map.
	 */
	class MyListAdapter extends ArrayAdapter<Categoria> {
		Context context;
		int layoutResourceId;
		Categoria data[] = null;

		public MyListAdapter(Context context, int layoutResourceId,
				Categoria[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			View row = convertView;
			LuogoHolder holder = null;
			LogUtil.d(this, "position " + position + " row " + row);
			// riciclaggio
			if (row == null) {
				// The cast requires the adapter's context to be an Activity.
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new LuogoHolder();
				holder.txtTitle = (TextView) row
						.findViewById(R.id.luoghi_cat_name);
				holder.txtNumLuoghi = (TextView) row
						.findViewById(R.id.luoghi_cat_count);
				holder.imgNext = (ImageView) row
						.findViewById(R.id.luoghi_cat_arrow);
				row.setTag(holder);
			} else {
				holder = (LuogoHolder) row.getTag();
			}

			Categoria cat = data[position];

			holder.txtTitle.setText(cat.getNome());
			// A category with no count row shows an empty label instead of 0.
			if (numLuoghi.containsKey(cat.getId() + "")) {
				holder.txtNumLuoghi.setText(numLuoghi.get(cat.getId() + "")
						+ "");
			} else {
				holder.txtNumLuoghi.setText("");
			}

			holder.imgNext.setImageResource(R.drawable.cell_button);
			int c1 = getResources().getColor(R.color.lista_categorie_color_1);
			int c2 = getResources().getColor(R.color.lista_categorie_color_2);
			// GradientDrawable spaces the three colors evenly from top to bottom. Repeating c1
			// keeps the top half solid, and it blends into c2 over the bottom half.
			int[] colors = { c1, c1, c2 };
			GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					colors);
			row.setBackgroundDrawable(g);

			return row;
		}
	}

}
