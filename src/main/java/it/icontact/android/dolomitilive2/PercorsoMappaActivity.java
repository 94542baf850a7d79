/*
 * Shows one route on a Google map. The route is loaded by the id in the starting intent, and its
 * KML track is drawn as red polylines with its placemarks as markers. The route's own position
 * gets a green marker, and points of interest read from the database are added with their category
 * icons. Every drawn point also goes into the shared bounds builder bld, so the camera can frame
 * them all once the map view has its size. The markers map ties each marker id to an int code that
 * the click handlers use to pick a gallery image or a place page. A filter screen returns a new
 * MarkerDataSet, and the map is then cleared and redrawn by setupMap, keeping the chosen map type.
 */
package it.icontact.android.dolomitilive2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Area;
import it.icontact.android.dolomitilive2.entities.Categoria;
import it.icontact.android.dolomitilive2.entities.Luogo;
import it.icontact.android.dolomitilive2.entities.Percorso;
import it.icontact.android.dolomitilive2.kml.NavigationDataSet;
import it.icontact.android.dolomitilive2.kml.Placemark;
import it.icontact.android.dolomitilive2.treeview.FilterActivity;
import it.icontact.android.dolomitilive2.util.BackgroundMapActivity;
import it.icontact.android.dolomitilive2.util.CustomImageWindowAdapter;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.MarkerDataSet;
import it.icontact.android.dolomitilive2.util.ObjectLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity che mostra la mappa del percorso
 */
public class PercorsoMappaActivity extends BackgroundMapActivity 
		implements GoogleMap.OnMarkerClickListener, 
				   AdapterView.OnItemSelectedListener {
	private static final String TAG = "PercorsoMappaActivity";
	/**
	 * Passed to startActivityForResult; onActivityResult does not look at it.
	 */
	private int requestCode;
	private Percorso percorso;
	/**
	 * Shared by setupMap, drawPath, drawPlacemarks and addMarkersToMap; each includes the points
	 * it draws, so bounds can frame all of them.
	 */
	private LatLngBounds.Builder bld = new LatLngBounds.Builder();
	private LatLngBounds bounds;
	/**
	 * Maps a marker id to an int code. The route marker gets -1, a KML placemark gets its index in
	 * navSet.getPlacemarks(), and a POI gets its luogo id plus 100000.
	 */
	private HashMap<String, Object> markers = new HashMap<String, Object>();
	/**
	 * Starts as hybrid and is reapplied by setupMap, so a redraw after filtering keeps the type
	 * the user picked.
	 */
	private int mapTypeSelected = GoogleMap.MAP_TYPE_HYBRID;
	/**
	 * An inSampleSize of 1 decodes category icons at full size before they are scaled by screen
	 * density.
	 */
	private BitmapFactory.Options options;
	private PercorsoMappaActivity context;
	private GoogleMap mMap;
	/**
	 * Holds the POIs grouped by area and category; it is replaced by the result of the filter
	 * screen.
	 */
	private MarkerDataSet markerDataSet = new MarkerDataSet();
	private CustomImageWindowAdapter customInfo;
	/**
	 * Stays null when the route has no KML data, and then no track or placemarks are drawn.
	 */
	private NavigationDataSet navSet;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		setContentView(R.layout.activity_percorso_mappa);
		
		context = this;
		Intent i = getIntent();
		// Falls back to id 0 when the extra is missing.
		int idPercorso = i.getIntExtra("id_percorso", 0);
		this.percorso = ObjectLoader.getPercorso(idPercorso);
		// The KML is parsed only when the route says it has one and the data is not empty.
		if ( percorso.hasKml() ) {
			if ( percorso.getKml().length > 0 ) {
				navSet = ObjectLoader.getKmlSax(percorso.getKml()); 
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = 1;

		setUpMapIfNeeded();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// Repeating the setup here gives a map that was not ready during onCreate another try.
		options = new BitmapFactory.Options();
		options.inSampleSize = 1;

		setUpMapIfNeeded();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
	}
	
	/************
	 * SETUP MAP
	 ***********/
	
	/**
	 * Setup maps objects
	 */
	@SuppressWarnings("deprecation")
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (this.mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.percorso_mapviewv2);
			// The deprecated getMap can return null while the map is not ready; setupMap is then
			// skipped and the next onResume tries again.
			this.mMap = mapFragment.getMap();
		} else {
			// A map already set up keeps its markers and lines when the screen resumes.
			return;
		}

		// Runs on every call until the map is there, before the map null check.
		fillMarkerData();
		// check whether percorso has georeferentiation
		if ( percorso.getLat() == 0 ) {
			// A latitude of 0 is treated as no position, so the navigate button and its label are
			// hidden, because navigateTo would have no destination.
			ImageButton btnNavigate = (ImageButton) findViewById(R.id.percorso_mappa_btn_navigate);
			TextView txtNavigate = (TextView) findViewById(R.id.percorso_mappa_btn_navigate_text);
			btnNavigate.setVisibility(View.GONE);
			txtNavigate.setVisibility(View.GONE);
		}

		// Check if we were successful in obtaining the map.
		if (this.mMap != null) {
			setupMap();
		}
	}
	
	private void setupMap() {
		mMap.setMapType(mapTypeSelected);
		addMarkersToMap(markerDataSet);
		if ( navSet != null ) {
			drawPath(navSet, 1, mMap);
			drawPlacemarks(navSet, 1, mMap);
			Log.d(TAG, "hasKml -> navSet != null");
		} else {
			Log.d(TAG, "hasKml -> navSet == null");
		}
		// The route marker's code -1 sends an info-window click to the gallery branch.
		if ( percorso.hasGeoreferentiation() ) {
			LatLng posizionePercorso = new LatLng(percorso.getLat(), percorso.getLng());
			bld.include(posizionePercorso);
			Log.d(TAG, "Percorso coordinates: " + posizionePercorso.toString());
			Marker percorsoMarker = mMap.addMarker(new MarkerOptions()
			.position(posizionePercorso)
			.title(percorso.getNome())
			.snippet(percorso.getLunghezza()>0?percorso.getLunghezza()+"km":"")
			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
			markers.put(percorsoMarker.getId(), -1);
		}

		// Built only after all markers and lines are added, since each add includes its points in
		// bld. With no point at all there is nothing to frame and the camera stays.
		try {
			bounds = bld.build();
		} catch (IllegalStateException e) {
			bounds = null;
		}
		final View mapView = getSupportFragmentManager().findFragmentById(R.id.percorso_mapviewv2).getView();
		// newLatLngBounds with padding needs a map view that has a size, so the camera move waits
		// for the first layout pass.
		if ( bounds != null && mapView.getViewTreeObserver().isAlive() ) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	
				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Removing the listener at once makes the camera move only on the first
					// layout; before Jelly Bean only the older method name exists.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// The 70-pixel padding keeps edge markers away from the borders of the view.
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
				}
			});
		}
		customInfo = new CustomImageWindowAdapter(this);
		mMap.setInfoWindowAdapter(customInfo);
		
		mMap.setOnMarkerClickListener(this);
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);	
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {			
			@Override
			public void onInfoWindowClick(Marker marker) {
				Intent intent;
				String idM = marker.getId();
				// Every marker is entered in markers when it is added, so the lookup finds a code.
				int indexMarker = (Integer)markers.get(idM);
				Log.d(TAG, "Click info window, marker id: " + idM);
				// Codes under 100000 (a placemark index, or -1 for the route marker) open the
				// gallery. Higher codes are places: for example, code 100042 gives idLuogo 42.
				if ( indexMarker < 100000 ) {
					intent = new Intent(PercorsoMappaActivity.this, PercorsoGalleryActivity.class);
					intent.putExtra("index", indexMarker);
					// "image_url" carries the same int as "index".
					intent.putExtra("image_url", (Integer)markers.get(idM));
					intent.putExtra("id_percorso", percorso.getId());
				} else {
					// luogo
					// retrieve luogo info
					int idLuogo = indexMarker - 100000;
					Cursor cLuogo = DLProp.getDbQueryManager().getLuogo(idLuogo);
					cLuogo.moveToFirst();
					// create luogo obj
					Luogo lg = new Luogo(cLuogo.getInt(0), 
							cLuogo.getString(2), 
							cLuogo.getString(3), 
							cLuogo.getString(4), 
							cLuogo.getString(5), 
							cLuogo.getString(6), 
							cLuogo.getFloat(7), 
							cLuogo.getFloat(8), 
							cLuogo.getString(9), 
							cLuogo.getString(10), 
							Boolean.parseBoolean(cLuogo.getString(11)), 
							cLuogo.getString(12),
							0.0);
					intent = new Intent(PercorsoMappaActivity.this, LuogoActivity.class);
					intent.putExtra("luogo", lg);
					cLuogo.close();
				}
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Disegna il percorso nella mappa
	 * @param navSet
	 * @param color
	 * @param gMap
	 */
	public void drawPath(NavigationDataSet navSet, int color, final GoogleMap gMap) {
		// Each route's coordinate string holds KML tuples "lng,lat[,alt]" separated by whitespace.
		// For example, "11.5,46.3,0 11.6,46.4,0" gives the points (46.3, 11.5) and (46.4, 11.6).
		ArrayList<Placemark> paths = navSet.getRoutePlacemarks();
		Log.d(TAG, "Number of paths: "+paths.size());
		for(Placemark tmp:paths) {
			String path = tmp.getCoordinates();
			Log.d(TAG, "path length: "+(path != null ? path.length() : 0));
			if( path != null && path.trim().length() > 0 ) {
				// Splitting on single whitespace characters leaves empty strings between runs of
				// spaces. Such a string splits on "," into one element, so the length check drops
				// it.
				String[] pairs = path.trim().split("\\s"); 
		    	Log.d(TAG, "pairs.length="+pairs.length);
		    	ArrayList<LatLng> lngLatList = new ArrayList<LatLng>();
		    	for ( int i = 0; i < pairs.length; i++ ) {
		    		String[] latLng = pairs[i].split(",");
		    		if ( latLng.length >= 2 ) {
		    			LatLng point = new LatLng(Double.parseDouble(latLng[1]), Double.parseDouble(latLng[0]));
		    			lngLatList.add(point);
		    			bld.include(point);
		    		}
		    	}
			    // One polyline per route placemark, 5 pixels wide, is drawn even when it has no
			    // valid point.
			    gMap.addPolyline((new PolylineOptions())
			            .addAll(lngLatList).width(5).color(Color.RED));
			}
		}
	}
	
	/**
	 * Disegna i placemark nella mappa
	 * @param navSet
	 * @param color
	 * @param gMap
	 */
	public void drawPlacemarks(NavigationDataSet navSet, int color, final GoogleMap gMap) {
		Placemark tmpPlacemark;
		Marker tmpMarker;
		ArrayList<Placemark> placemarks = navSet.getPlacemarks();
		Log.d(TAG, "Number of placemarks: "+ placemarks.size());
		// The loop index j becomes the marker code, and onMarkerClick uses it to read the same
		// placemark's image path.
		for(int j = 0; j < placemarks.size(); j++) {
			tmpPlacemark = placemarks.get(j);
			Log.d(TAG, "Immagine " + j+ ": " + tmpPlacemark.getImagePath());
			if ( tmpPlacemark != null && tmpPlacemark.getCoordinates() != null && !"".equals(tmpPlacemark.getCoordinates().trim()) ) {
				// Only the first tuple of the coordinate string is used, with longitude before
				// latitude as in the KML.
				String[] latLng = tmpPlacemark.getCoordinates().split(",");
				LatLng point = new LatLng(Double.parseDouble(latLng[1]), Double.parseDouble(latLng[0]));
				bld.include(point);
				tmpMarker = gMap.addMarker(new MarkerOptions()
				.position(point)
				.title(tmpPlacemark.getTitle())
				.snippet(tmpPlacemark.getDescription()));
				markers.put(tmpMarker.getId(),j);
			}
		}
	}
	
	/**
	 * Riempire i dati della mappa
	 */
	private void fillMarkerData() {
		// Walks the POI rows of the route and looks up each POI's category (column 12) and then
		// that category's area (category column 2). It adds the area, the category and the place
		// to markerDataSet, which addMarkersToMap draws. POIs whose latitude (column 7) is 0 are
		// only logged.
		Cursor cCat, c, cArea;
		Area areaToAdd;
		float latPDI, lngPDI;
		int idCategoriaToAdd;
		// get PDI data
		c = DLProp.getDbQueryManager().getLuoghiPDIPercorso(percorso.getId(), 0);
		c.moveToFirst();
		while (!c.isAfterLast() ) {
			latPDI = c.getFloat(7);
			lngPDI = c.getFloat(6);
			if ( latPDI == 0 ) {
				Log.d(TAG, "PDI non georeferenziato: " + c.getString(1));
			} else {
				idCategoriaToAdd = c.getInt(12) ; // == categoria POI
				cCat = DLProp.getDbQueryManager().getCategoria(idCategoriaToAdd); // serve id area
				cCat.moveToFirst();
				// A category without its row has no area either, so the check below skips the POI.
				cArea = DLProp.getDbQueryManager().getAreaMenu(cCat.isAfterLast() ? -1 : cCat.getInt(2));
				cArea.moveToFirst();
				// avoid exceptions
				if ( !(cArea.isAfterLast() || cCat.isAfterLast()) ) {
					// add area, add categoria, add luogo
					areaToAdd = new Area(cArea.getInt(0), cArea.getString(4));
					markerDataSet.addArea(areaToAdd);
					markerDataSet.addCategoria(areaToAdd, 
							new Categoria(
									idCategoriaToAdd, 
									cCat.getString(1), 
									cCat.getInt(2), 
									Boolean.parseBoolean(cCat.getString(3)), 
									cCat.getString(4)));
					markerDataSet.addLuogo(
							idCategoriaToAdd, 
							new Luogo(c.getInt(0), 
									c.getString(1), 
									c.getString(2), 
									c.getString(3), 
									c.getString(4), 
									c.getString(5), 
									latPDI, 
									lngPDI, 
									c.getString(8), 
									c.getString(9), 
									Boolean.parseBoolean(c.getString(10)), 
									c.getString(11),
									0.0));
				}
				// The category and area cursors are closed for each row, so each row opens its own
				// pair.
				cArea.close();
				cCat.close();
			}
			c.moveToNext();
		}
		c.close();
	}
	
	
	/**
	 * Metodo per inserire i marker dei POI in mappa
	 * @param markerDataSet
	 */
	private void addMarkersToMap(MarkerDataSet markerDataSet) {
		Marker tmpMarker;
		Bitmap bm, resizedBM;
		int newH, newW;
		// Only categories marked visible are drawn, which is how a filter result hides POIs.
		for ( Categoria tmpCat : markerDataSet.getAllCategorie() ) {
			if ( tmpCat.isVisible() ) {
				for ( Luogo tmpLuogo : markerDataSet.getLuoghiCategoria(tmpCat.getId()) ) {
					LatLng ll = new LatLng(tmpLuogo.getLat(), tmpLuogo.getLng());
					bld.include(ll);
					// When the icon file under the external path is missing or unreadable,
					// decodeFile returns null and the blank symbol is used.
					bm = BitmapFactory.decodeFile(DLProp.getExternalPath() + tmpCat.getIcona_mappa(), options);
					if ( bm == null ) {
						bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.symbol_blank);
					}
					DisplayMetrics metrics = this.getResources().getDisplayMetrics();
					// Scaling by density keeps the icon's size in dp: a 24x24 bitmap at density
					// 2.0 becomes 48x48 pixels.
					newH = (int) (bm.getHeight()*metrics.density);
					newW = (int) (bm.getWidth()*metrics.density);
					resizedBM = Bitmap.createScaledBitmap(bm, newW, newH, true);
					tmpMarker = mMap.addMarker(new MarkerOptions()
					.position(ll)
					.title(tmpLuogo.getNome())
					.icon(BitmapDescriptorFactory.fromBitmap(resizedBM)));
					// The 100000 offset keeps place codes apart from placemark indices in the same
					// map.
					markers.put(tmpMarker.getId(), tmpLuogo.getId() + 100000);
				}
			}
		}
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		String idM = marker.getId();
		int id = (Integer) markers.get(idM);
		Log.d(TAG, "Marker clicked: " + id + " - " + idM);
		// A placemark's window shows the first image of its description; other markers have none.
		customInfo.setImage((id >= 0 && id < 100000) ? navSet.getPlacemarks().get(id).getImagePath() : null);
		// Returning false keeps the default behaviour of centring the marker and opening its info
		// window, which then uses the image set just above.
		return false;
	}

	/************************
	 * BTN HANDLERS
	 ************************/
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if ( checkReady() ) {
			Log.i(TAG, "item selected at position "+position+" with string "+(String)parent.getItemAtPosition(position));
			setLayer((String)parent.getItemAtPosition(position));
		}
	}
	
	/**
	 * Matching is done on the localized layer labels. An unknown label is only logged and leaves
	 * the map type unchanged.
	 */
	private void setLayer(CharSequence layerName) {
        if (layerName.equals(getString(R.string.map_normal))) {
        	mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        	mapTypeSelected = GoogleMap.MAP_TYPE_NORMAL;
        } else if (layerName.equals(getString(R.string.map_hybrid))) {
        	mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        	mapTypeSelected = GoogleMap.MAP_TYPE_HYBRID;
        } else if (layerName.equals(getString(R.string.map_satellite))) {
        	mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        	mapTypeSelected = GoogleMap.MAP_TYPE_SATELLITE;
        } else if (layerName.equals(getString(R.string.map_terrain))) {
        	mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        	mapTypeSelected = GoogleMap.MAP_TYPE_TERRAIN;
        } else {
        	Log.i(TAG, "Error setting layer with name "+layerName);
        }
        Log.d(TAG, "Mappa settata: "+mapTypeSelected);
	}
	
	/**
	 * Check if map is ready
	 * @return true if the map is available
	 */
	private boolean checkReady() {
		boolean ready = false;
		if ( mMap == null ) {
			Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
		} else {
			ready = true;
		}
		return ready;
	}

	/**
	 * Mostra i livelli di visualizzazione della mappa
	 * @param view
	 */
	public void onBtnView(View view) {
		if ( checkReady() ) {
			Log.d(TAG, "show map Type Choice");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getResources().getText(R.string.map_type));
			final CharSequence[] choiceList = getResources().getTextArray(R.array.layers_array);
			// The checked item is the map type minus one (normal 1, satellite 2, terrain 3, hybrid
			// 4), so the default hybrid checks item 3.
			builder.setSingleChoiceItems(choiceList, (mapTypeSelected-1), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// The chosen label goes through setLayer, which also updates mapTypeSelected for
		    	// the next redraw.
		    	setLayer(choiceList[which]);
		    	dialog.dismiss();
		    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public void onBtnNavigate(View view) {
		if ( checkReady() ) {
			navigateTo();
		}
	}
	
	/**
	 * Filtro POI in mappa
	 * @param view
	 */
	public void onBtnFilter(View view) {
		if ( checkReady() ) {
			Log.d(TAG, "show Filter Choice, area: " + percorso);
			showDialogFilter(percorso.getId());
		}
	}

	
	private void showDialogFilter(int id) {
		Intent intent = new Intent(this, FilterActivity.class);
		intent.putExtra("idPercorso", id);
		// The current data set is passed along so the filter screen starts from what is shown now.
		intent.putExtra("filter", markerDataSet);
		startActivityForResult(intent, requestCode);
    }
	
	/**
	 * Navigazione verso la posizione della percorso
	 */
	private void navigateTo() {
		Log.d(TAG, "Navigo a lat "+percorso.getLat()+", lng "+percorso.getLng());
		// Builds a directions request from the location kept in DLProp to the route's coordinates;
		// ACTION_VIEW lets an app that handles the URL show it.
		Intent i = new Intent(
		        android.content.Intent.ACTION_VIEW, 
		        Uri.parse("http://maps.google.com/maps?f=d&saddr="+DLProp.getLocation().getLatitude()+","+DLProp.getLocation().getLongitude()+"&daddr="+percorso.getLat()+","+percorso.getLng()+"&hl=it"
		));
		startActivity(i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ( resultCode == Activity.RESULT_OK ) {
			// The filter screen returns the whole data set, with its categories' visibility set,
			// in place of the old one.
			markerDataSet = (MarkerDataSet) data.getSerializableExtra("filteredResults");
			applyFilter();
		}
	}

	private void applyFilter() {
		// clear removes every marker and polyline, including placemarks and the route marker, so
		// setupMap redraws them all.
		mMap.clear();
		setupMap();
	}

}
