/*
 * Shows the categories of each area as an expandable checklist and hands the chosen visibility
 * back to the activity that started it. onCreate reads a MarkerDataSet from the "filter" extra. It
 * copies every area's categories into CategoriaHolder objects, keyed by area name, and binds
 * FilterListAdapter to those lists. Checkbox clicks and the select-all and select-none buttons
 * change only the holders. The data set itself is changed only when the OK button copies the
 * holder flags back into it and returns it under "filteredResults" with RESULT_OK.
 */
package it.icontact.android.dolomitilive2.treeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Area;
import it.icontact.android.dolomitilive2.entities.Categoria;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.MarkerDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterActivity extends BackgroundActivity {

	private static final String TAG = "FilterActivity";
	private int idArea;
	private int idPercorso;
	private MarkerDataSet markerDataSet;
	private FilterListAdapter adapter;
	private ExpandableListView listView;
	/**
	 * Group order for the list. The adapter holds this same list object rather than a copy.
	 */
	private List<String> listDataHeader = new ArrayList<String>();
	/**
	 * Category holders keyed by area name, also shared by reference with the adapter. Two areas
	 * with the same name add two headers, but the second put replaces the first list, so both
	 * groups show the second area's categories.
	 */
	private HashMap<String, List<CategoriaHolder>> listDataChild = new HashMap<String, List<CategoriaHolder>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_filter);

		// Get the intent that started this activity
		Intent intent = getIntent();
		// Both ids default to 0 when the extra is absent. In this class idArea appears only in the
		// log line.
		idArea = intent.getIntExtra("idArea", 0);
		idPercorso = intent.getIntExtra("idPercorso", 0);

		// The caller must supply this extra. If it is absent the cast yields null, and the
		// toString call in the log line throws.
		markerDataSet = (MarkerDataSet) intent.getSerializableExtra("filter");
		Log.d(TAG, "Selected Area: " + idArea + " | Filter State "
				+ markerDataSet.toString());

		// Fills both lists before the adapter is created and bound, so the first layout pass
		// already sees every group.
		this.makeGlobalTreeStructure(this.markerDataSet);

		// action buttons
		Button selectAllBtn = (Button) findViewById(R.id.tree_filter_btn_select_all);
		Button selectNoneBtn = (Button) findViewById(R.id.tree_filter_btn_select_none);
		ImageButton filterBtn = (ImageButton) findViewById(R.id.tree_filter_btn_ok);

		// initialize the Tree with data
		this.adapter = new FilterListAdapter(this, listDataHeader, listDataChild);

		this.listView = (ExpandableListView) findViewById(R.id.listView);
		this.listView.setAdapter(adapter);

		selectNoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the holders change here. notifyDataSetChanged redraws the rows, and
				// getChildView then sets each checkbox from its holder.
				for (List<CategoriaHolder> categorie : listDataChild.values()) {
					for (CategoriaHolder holder : categorie) {
						holder.visible = false;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		selectAllBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				for (List<CategoriaHolder> categorie : listDataChild.values()) {
					for (CategoriaHolder holder : categorie) {
						holder.visible = true;
					}
				}
				adapter.notifyDataSetChanged();
				// The two-argument expandGroup, which animates the expansion, needs API 14. Only
				// select-all expands the groups.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						listView.expandGroup(i, true);
					}
				}
			}
		});

		filterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The holder flags must be written into markerDataSet before it is put in the
				// intent, or the caller gets the unchanged state.
				makeSelectionreturnStructure();
				Intent resultIntent = new Intent();
				// This is the same MarkerDataSet instance read from the starting intent, now
				// changed in place.
				resultIntent.putExtra("filteredResults", markerDataSet);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

	}

	/**
	 * Preparing the global list data in POJO metadata
	 */
	private void makeGlobalTreeStructure(MarkerDataSet dataSet) {

		// loading children data from full categorie list
		ArrayList<Area> aree = dataSet.getAllAree();

		// Each area adds one header and one holder list, in the order getAllAree returns them.
		for (Area area : aree) {

			Log.d(TAG, "### Area: " + area.getNome());

			listDataHeader.add(area.getNome());

			ArrayList<Categoria> categorie = dataSet.getAllCategorie(area);
			ArrayList<CategoriaHolder> categorieView = new ArrayList<CategoriaHolder>();

			// for each categoria, put inside a wrapper object
			for (Categoria element : categorie) {

				Log.d(TAG, "###    Categoria: " + element.getNome() + "|"
						+ element.isVisible());

				CategoriaHolder newCat = new CategoriaHolder();
				newCat.idCategoria = element.getId();
				newCat.nome = element.getNome();
				// Each checkbox starts from the category's current visibility.
				newCat.visible = element.isVisible();

				categorieView.add(newCat);
			}

			// Adding child data to the header
			listDataChild.put(area.getNome(), categorieView); // Header, Child
																// data

		}

		Log.d(TAG, "### " + listDataChild.keySet().toString());
	}

	/**
	 * Save changes on the single categoria view
	 */
	private void makeSelectionreturnStructure() {

		// Looks up every holder by id. Each id comes from the same data set, so getCategoria is
		// expected to find it, and a null result would throw here.
		for (List<CategoriaHolder> categorie : this.listDataChild.values()) {
			for (CategoriaHolder holder : categorie) {
				markerDataSet.getCategoria(holder.idCategoria).setVisible(
						holder.visible);
			}
		}

	}

	/**
	 * A mutable copy of one category's id, name and visibility. Edits stay here until OK is
	 * pressed, so leaving any other way leaves markerDataSet untouched.
	 */
	private class CategoriaHolder {
		int idCategoria;
		String nome;
		boolean visible;
	}

	/**
	 * Serves the shared header list and holder map to the ExpandableListView. Group n is the n-th
	 * area name, and its children are that name's holder list.
	 */
	public class FilterListAdapter extends BaseExpandableListAdapter {

		private Context _context;
		private List<String> _listDataHeader; // header titles
		private HashMap<String, List<CategoriaHolder>> _listDataChild;

		public FilterListAdapter(Context context,
				List<String> listDataHeader,
				HashMap<String, List<CategoriaHolder>> listChildData) {
			this._context = context;
			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			return this._listDataChild.get(
					this._listDataHeader.get(groupPosition))
					.get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child position is used as the id, so ids are unique only within one group.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			final CategoriaHolder holder = (CategoriaHolder) getChild(
					groupPosition, childPosition);

			// Reuses the recycled row when there is one, otherwise inflates a new one without a
			// parent.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.filter_list_item,
						null);
			}

			TextView txtListChild = (TextView) convertView
					.findViewById(R.id.tree_list_item_description);
			txtListChild.setText(holder.nome);

			CheckBox check = (CheckBox) convertView
					.findViewById(R.id.tree_list_checkbox);
			// a recycled view still carries the listener of its previous item
			check.setOnCheckedChangeListener(null);
			check.setChecked(holder.visible);

			// The new listener captures this row's holder, so a checkbox click writes straight
			// into the data that OK copies back.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					holder.visible = isChecked; // SAVE
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Same lookup as getChild. An area name with no entry in the map would throw here.
			return this._listDataChild.get(
					this._listDataHeader.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this._listDataHeader.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this._listDataHeader.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String headerTitle = (String) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.filter_group_item,
						null);
			}

			TextView lblListHeader = (TextView) convertView
					.findViewById(R.id.filterTextGroup);
			// The header is set to bold each time, since a recycled view may not have been styled
			// yet.
			lblListHeader.setTypeface(null, Typeface.BOLD);
			lblListHeader.setText(headerTitle);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
