/*
 * Shows one area's places as markers on a Google map, with an icon per category, and lets the user
 * switch the map type and filter categories. Once the map fragment hands back a map,
 * fillMarkerData reads categories, their area and their places from the database into
 * markerDataSet. setUpMap then draws the visible categories' places, records each marker's place
 * id in markersOnMap and fits the camera to their bounds after layout. The filter screen receives
 * markerDataSet and returns a changed set, which replaces it before the map is cleared and
 * redrawn. Tapping a marker's info window opens that place.
 */
package it.icontact.android.dolomitilive2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Area;
import it.icontact.android.dolomitilive2.entities.Categoria;
import it.icontact.android.dolomitilive2.entities.Luogo;
import it.icontact.android.dolomitilive2.treeview.FilterActivity;
import it.icontact.android.dolomitilive2.util.BackgroundMapActivity;
import it.icontact.android.dolomitilive2.util.CustomImageWindowAdapter;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.MarkerDataSet;

import java.util.HashMap;

/**
 *
 * Activity per mostrare la mappa globale
 *
 */
public class GlobalMapActivity extends BackgroundMapActivity implements
		GoogleMap.OnMarkerClickListener,
		android.widget.AdapterView.OnItemSelectedListener {

	// Debugging
	private static final String TAG = "GlobalMapActivity";

	// Variabili
	private GoogleMap gooMap;
	/**
	 * Box around every drawn marker, used to frame the camera; it stays null until at least one
	 * marker has been drawn.
	 */
	private LatLngBounds bounds;
	/**
	 * Maps a marker's id string to the id of the place it shows, so a tapped info window can find
	 * its place in markerDataSet.
	 */
	private HashMap<String, Integer> markersOnMap = new HashMap<String, Integer>();
	/**
	 * Area id from the launching intent, 0 when the extra is absent; it selects which categories
	 * are loaded and is handed on to the filter screen.
	 */
	private int idArea;
	/**
	 * Decoding options for category icons; a sample size of 1 loads each icon at full size before
	 * density scaling.
	 */
	private BitmapFactory.Options options;
	/**
	 * Current map type, kept so the type dialog can pre-check it; it starts as hybrid.
	 */
	private int mapTypeSelected = GoogleMap.MAP_TYPE_HYBRID;
	/**
	 * All areas, categories and places loaded for this screen; the filter result replaces it as a
	 * whole.
	 */
	private MarkerDataSet markerDataSet = new MarkerDataSet();
	private int requestCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_map);
		Intent intent = getIntent();
		idArea = intent.getIntExtra(getPackageName() + ".idMappa", 0);
		Log.d(TAG, "Selected Area: " + idArea);
		// Setup mappa
		options = new BitmapFactory.Options();
		options.inSampleSize = 1;

		// Inizializzo la mappa
		setUpMapIfNeeded();
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	/**
	 * Loads data and draws markers only while gooMap is still null, so the calls from onCreate and
	 * onResume set up the map once; if the fragment gives no map yet, the next onResume tries
	 * again.
	 */
	private void setUpMapIfNeeded() {
		if (gooMap == null) {
			// prendo la mappa dal fragment
			SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.global_map));
			gooMap = mapFragment.getMap();
			// Riempi i dati per i marker
			fillMarkerData(idArea);
			// Check se la mappa construita con successo
			if (gooMap != null) {
				setUpMap();

			}
		}
	}

	/**
	 * For each category on the area's map, looks up its area and, if found, adds the area, the
	 * category and every place with coordinates to markerDataSet; a category whose area lookup
	 * returns no row is skipped along with its places.
	 */
	private void fillMarkerData(int id) {
		// Prendo le categorie
		Cursor c = DLProp.getDbQueryManager().getCategoriaLuoghiMappa(id);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Log.d(TAG,
					"Categoria: " + c.getString(1) + " id:" + c.getString(0)
							+ " area:" + c.getString(2));
			// Category cursor columns as read here: 0 id, 1 name, 2 area id, 3 visibility flag as
			// text, 4 further text passed to Categoria.
			int idCategoriaToAdd = c.getInt(0);
			// Prendo l'area
			Cursor cArea = DLProp.getDbQueryManager().getAreaMenu(c.getInt(2));
			cArea.moveToFirst();
			if (!cArea.isAfterLast()) {
				Log.d(TAG, "Area: " + cArea.getString(4));

				Area areaToAdd = new Area(cArea.getInt(0), cArea.getString(4));
				markerDataSet.addArea(areaToAdd);
				// Boolean.parseBoolean gives true only for the text "true" in any case; any other
				// value, null included, makes the category hidden.
				markerDataSet.addCategoria(
						areaToAdd,
						new Categoria(idCategoriaToAdd, c.getString(1), c
								.getInt(2), Boolean
								.parseBoolean(c.getString(3)), c.getString(4)));
				// Prendo il relativo luogo
				Cursor c2 = DLProp.getDbQueryManager().getLuoghi(
						idCategoriaToAdd);
				if (c2.moveToFirst()) {

					while (!c2.isAfterLast()) {
						Log.d(TAG, "Luogo: " + c2.getString(1));
						// Latitude comes from column 7 and longitude from column 6 of the place
						// cursor.
						float latp = c2.getFloat(7);
						float lngp = c2.getFloat(6);
						// Aggiungo il marker
						if (!(latp == 0 || lngp == 0)) {
							markerDataSet.addLuogo(idCategoriaToAdd, new Luogo(
									c2.getInt(0), c2.getString(1), c2
											.getString(2), c2.getString(3), c2
											.getString(4), c2.getString(5),
									latp, lngp, c2.getString(8), c2
											.getString(9), Boolean
											.parseBoolean(c2.getString(10)), c2
											.getString(11), 0d));
						}
						// Prossimo
						c2.moveToNext();
					}
				}
				c2.close();
			}
			cArea.close();
			// Prossimo
			c.moveToNext();
		}
		c.close();
	}

	/**
	 * This is where we can add markers or lines, add listeners or move the
	 * camera.
	 * <p>
	 * This should only be called when we are sure that
	 * {@link #gooMap} is not null.
	 */
	private void setUpMap() {

		// Settiamo la mappa
		gooMap.getUiSettings().setZoomControlsEnabled(false);

		GoogleMapOptions options = new GoogleMapOptions();

		options.mapType(GoogleMap.MAP_TYPE_SATELLITE).compassEnabled(false)
				.rotateGesturesEnabled(false).tiltGesturesEnabled(false);

		SupportMapFragment.newInstance(options);

		// Draws the markers and fills bounds before the layout listener below reads bounds.
		addMarkersToMap(markerDataSet);

		gooMap.setInfoWindowAdapter(new CustomImageWindowAdapter(this));
		gooMap.setOnMarkerClickListener(this);
		gooMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Looks up the tapped marker's place id in markersOnMap and sends the matching
				// place to LuogoActivity as the "luogo" extra.
				Intent intent = new Intent(GlobalMapActivity.this,
						LuogoActivity.class);
				intent.putExtra("luogo",
						markerDataSet.getLuogo(markersOnMap.get(marker.getId())));
				startActivity(intent);

			}
		});
		final View mapView = getSupportFragmentManager().findFragmentById(
				R.id.global_map).getView();
		// Fitting the camera to bounds needs the map view to have a size, so the camera move waits
		// for the next global layout pass.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							// The listener removes itself so it runs once; the removal method was
							// renamed in API 16, hence the version check.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							gooMap.setMyLocationEnabled(true);
							gooMap.getUiSettings().setMyLocationButtonEnabled(
									true);
							// Nessun marker: non c'e' un'area da inquadrare
							if (bounds != null) {
								// Frames every marker with 70 pixels of padding on each side.
								gooMap.moveCamera(CameraUpdateFactory
										.newLatLngBounds(bounds, 70));
							}
						}
					});
		}

	}

	/**
	 * Draws one marker per place of each visible category and grows a bounds builder with each
	 * position.
	 */
	private void addMarkersToMap(final MarkerDataSet markerDataSet) {
		LatLngBounds.Builder bld = new LatLngBounds.Builder();
		LatLng tmpLatLng;
		Bitmap bm;
		int newW, newH;

		Marker tmpMarker;

		for (Categoria tmpCat : markerDataSet.getAllCategorie()) {
			if (tmpCat.isVisible()) {
				for (Luogo tmpLuogo : markerDataSet.getLuoghiCategoria(tmpCat
						.getId())) {
					tmpLatLng = new LatLng(tmpLuogo.getLat(), tmpLuogo.getLng());
					bld.include(tmpLatLng);
					// The icon file is the category's map icon under the external data path; when
					// it cannot be decoded, a blank symbol from resources is used instead.
					bm = BitmapFactory.decodeFile(DLProp.getExternalPath()
							+ tmpCat.getIcona_mappa(), options);
					if (bm == null) {
						bm = BitmapFactory.decodeResource(this.getResources(),
								R.drawable.symbol_blank);
					}
					// Scala l'icona in base alla densita' dello schermo
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					// Scales by screen density, e.g. a 24×32 icon at density 1.5 becomes 36×48;
					// the casts drop any fraction.
					newH = (int) (bm.getHeight() * (metrics.density));
					newW = (int) (bm.getWidth() * (metrics.density));
					Bitmap resizedBM = Bitmap.createScaledBitmap(bm, newW, newH,
							true);
					tmpMarker = gooMap.addMarker(new MarkerOptions()
							.position(tmpLatLng)
							.title(tmpLuogo.getNome())
							.icon(BitmapDescriptorFactory.fromBitmap(resizedBM)));
					markersOnMap.put(tmpMarker.getId(), tmpLuogo.getId());
				}
			}
		}
		gooMap.setMyLocationEnabled(true);
		gooMap.getUiSettings().setMyLocationButtonEnabled(true);
		// Controllo se stato aggiunto qualche marker
		try {
			// build() throws IllegalStateException when no point was included, that is when no
			// visible category has a placed place; the user is then asked to pick a category, and
			// bounds keeps its earlier value, null on first setup.
			bounds = bld.build();
		} catch (IllegalStateException illegalStateException) {
			Toast.makeText(this, "Selezionare almeno una categoria",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.d(TAG, "Click marker");
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Spinner choices are matched by their text against the map type strings.
		if (checkReady()) {
			Log.i(TAG, "item selected at position " + position
					+ " with string " + (String) parent.getItemAtPosition(position));
			setLayer((String) parent.getItemAtPosition(position));
		}
	}

	/**
	 * Compares the name with each map type string resource, applies the first match and remembers
	 * it; an unknown name is only logged.
	 */
	private void setLayer(CharSequence layerName) {
		if (layerName.equals(getString(R.string.map_normal))) {
			gooMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapTypeSelected = GoogleMap.MAP_TYPE_NORMAL;
		} else if (layerName.equals(getString(R.string.map_hybrid))) {
			gooMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			mapTypeSelected = GoogleMap.MAP_TYPE_HYBRID;
		} else if (layerName.equals(getString(R.string.map_satellite))) {
			gooMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			mapTypeSelected = GoogleMap.MAP_TYPE_SATELLITE;
		} else if (layerName.equals(getString(R.string.map_terrain))) {
			gooMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			mapTypeSelected = GoogleMap.MAP_TYPE_TERRAIN;
		} else {
			Log.i(TAG, "Error setting layer with name " + layerName);
		}
	}

	/**
	 * Guards the map actions: shows a toast and returns false while no map is available.
	 */
	private boolean checkReady() {
		if (gooMap == null) {
			Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	/** Mostra la scelta del tipo di mappa */
	@SuppressLint("NewApi")
	public void onBtnView(View view) {
		if (checkReady()) {
			AlertDialog.Builder builder;
			// Before API 16 the dialog is themed through a wrapper context; from API 16 on, the
			// light device default theme is passed directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
						R.style.AlertDialogCustom));
			} else {
				builder = new AlertDialog.Builder(this,
						AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			}
			builder.setTitle(getResources().getText(R.string.map_type));
			final CharSequence[] choiceList = getResources().getTextArray(
					R.array.layers_array);

			// The checked entry is the map type minus one; GoogleMap numbers normal, satellite,
			// terrain and hybrid 1 to 4, so the default hybrid checks index 3.
			builder.setSingleChoiceItems(choiceList, mapTypeSelected - 1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen entry's text goes through setLayer, so it must match one
							// of the map type strings.
							setLayer(choiceList[which]);
							dialog.dismiss(); // dismiss the alertbox after
												// chose option

						}
					});

			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	public void onBtnFilter(View view) {
		if (checkReady()) {
			showDialogFilter(idArea);
		}
	}

	/**
	 * Opens the filter screen with the area id and the whole current markerDataSet; the result
	 * comes back in onActivityResult.
	 */
	private void showDialogFilter(int id) {
		Intent intent = new Intent(this, FilterActivity.class);
		intent.putExtra("idArea", id);
		intent.putExtra("filter", markerDataSet);
		this.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled filter leaves the markers unchanged.
		if (resultCode == RESULT_OK) {
			// The returned set, under "filteredResults", replaces the loaded data entirely.
			markerDataSet = (MarkerDataSet) data
					.getSerializableExtra("filteredResults");
			applyFilter();
		}
	}

	private void applyFilter() {
		// Clearing removes all markers before setUpMap redraws from the new set and registers the
		// listeners and the layout callback again.
		gooMap.clear();
		setUpMap();
	}
}
