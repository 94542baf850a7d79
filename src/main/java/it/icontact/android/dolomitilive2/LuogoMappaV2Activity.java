/*
 * Shows one place, passed in the intent as a serialized Luogo under "luogomappa", as a marker on a
 * Google map with its info window open and the camera zoomed to it, and offers a map-type chooser
 * and driving directions. The map is fetched from the layout fragment in onCreate and again in
 * onResume until it is available, and every user action first checks through checkReady that mMap
 * is set. The place coordinates in coordLuogo feed the marker, the camera, the marker bounce
 * animation and the directions link. mapTypeSelected keeps the current map type so the chooser
 * dialog can open with it checked.
 */
package it.icontact.android.dolomitilive2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Luogo;
import it.icontact.android.dolomitilive2.util.BackgroundMapActivity;
import it.icontact.android.dolomitilive2.util.CustomImageWindowAdapter;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

public class LuogoMappaV2Activity extends BackgroundMapActivity implements GoogleMap.OnMarkerClickListener, AdapterView.OnItemSelectedListener {
	private GoogleMap mMap;
	private Marker mLuogo;
	private Luogo luogo;
	/**
	 * The coordinates of this screen's place, set in onCreate.
	 */
	private LatLng coordLuogo;
	/**
	 * Holds one of the GoogleMap.MAP_TYPE_* constants; setLayer updates it and onBtnView turns it
	 * into the checked dialog row.
	 */
	private int mapTypeSelected = GoogleMap.MAP_TYPE_NORMAL;
	private LuogoMappaV2Activity context;

	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luogo_mappa_v2);
		context = this;
		// The intent must carry this extra, since the next line dereferences luogo.
		luogo = (Luogo)getIntent().getSerializableExtra("luogomappa");
		coordLuogo = new LatLng(luogo.getLat(),luogo.getLng());
		LogUtil.d(this, "Luogo " + luogo.getId());
		setUpMapIfNeeded();
	} 
	@Override
	public void onResume() {
		super.onResume();
		// setup the map if needed
		setUpMapIfNeeded();
	}


	/**
	 * Does work only while mMap is null, so calling it from both onCreate and onResume sets up the
	 * marker and listeners once; if getMap returns null, setup is tried again on the next resume.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			SupportMapFragment mapFragment =
					(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.luogo_mapviewv2);
			mMap = mapFragment.getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		mMap.getUiSettings().setZoomControlsEnabled(false);

		GoogleMapOptions mapOptions = new GoogleMapOptions();
		mapOptions
		.mapType(GoogleMap.MAP_TYPE_SATELLITE)
		.compassEnabled(false)
		.rotateGesturesEnabled(false)
		.tiltGesturesEnabled(false);

		SupportMapFragment.newInstance(mapOptions);
		//Marker
		mLuogo = mMap.addMarker(new MarkerOptions()
		.position(coordLuogo)
		.title(luogo.getNome())
		.snippet(luogo.getIndirizzo() + " - " + luogo.getComune()));

		// Info window personalizzata senza immagine
		CustomImageWindowAdapter customInfo = new CustomImageWindowAdapter(this);
		customInfo.noImage();
		mMap.setInfoWindowAdapter(customInfo);
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);

		//Aggiungo il listener sull'evento del click del marker
		mMap.setOnMarkerClickListener(this);
		// Opens the info window at once so the name and address show without a tap.
		mLuogo.showInfoWindow();

		//Faccio la zoom alla map del luogo
		View mapView = getSupportFragmentManager().findFragmentById(R.id.luogo_mapviewv2).getView();
		// The camera is moved only after the map view has been laid out; the listener removes
		// itself first, so later layout passes do not pull the camera back to the place.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {

					// removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older
					// devices use the deprecated name.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);            		
					}else {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// Jumps to the place at the current zoom, then animates in to zoom level 13.
					mMap.moveCamera(CameraUpdateFactory.newLatLng(coordLuogo));
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordLuogo, 13));
				}
			});
		}		
	}
	/**
	 * Drops the marker onto the place with a bounce: the start point is the place's screen
	 * position moved 70 pixels up and converted back to coordinates. Every 16 ms the position is
	 * blended between start and place by t, the bounce-interpolated value of elapsed/1500 ms. At t
	 * = 0 the marker sits at the start point and at t = 1 on coordLuogo, and reposting stops once
	 * t reaches 1.0. The animation always ends at coordLuogo, whichever marker was tapped.
	 * Returning false keeps the map's default click handling, which centres the marker and shows
	 * its info window.
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = mMap.getProjection();
		Point startPoint = proj.toScreenLocation(coordLuogo);
		startPoint.offset(0, -70);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;
		final Interpolator interpolator = new BounceInterpolator();
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float)elapsed/duration);
				double lng = t * coordLuogo.longitude + (1-t) * startLatLng.longitude;
				double lat = t * coordLuogo.latitude + (1-t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} 
			}
		});
		return false;
	}
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long arg3) {
		// Ignored, with a toast, until the map exists; otherwise the selected row's text goes to
		// setLayer, so the adapter items must be Strings.
		if(checkReady()){
			LogUtil.i(this,"item selected at position " + position + " with string " + (String) adapter.getItemAtPosition(position));
			setLayer( (String) adapter.getItemAtPosition(position));	
		}
	}
	/**
	 * Imposta il tipo di mappa in base al nome scelto
	 */
	private void setLayer(CharSequence  layerName){
		// Names are matched against the localized map_* strings; a name that matches none leaves
		// both the map and mapTypeSelected unchanged and is only logged.
		if(layerName.equals(getString(R.string.map_normal))){
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapTypeSelected = GoogleMap.MAP_TYPE_NORMAL;
		}else if(layerName.equals(getString(R.string.map_hybrid))){
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			mapTypeSelected = GoogleMap.MAP_TYPE_HYBRID;
		}else if(layerName.equals(getString(R.string.map_satellite))){
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			mapTypeSelected = GoogleMap.MAP_TYPE_SATELLITE;
		}else if(layerName.equals(getString(R.string.map_terrain))){
			mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			mapTypeSelected = GoogleMap.MAP_TYPE_TERRAIN;
		}else{
			LogUtil.i(this,"Error setting layer with name " + layerName);
		}
		LogUtil.d(this, "Mappa settata: " + mapTypeSelected);
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Shared guard for the spinner, the chooser and navigation: it returns false, with a toast,
	 * while the map has not been obtained.
	 */
	private boolean checkReady() {
		if (mMap == null) {
			Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
			return false;
		}else
			return true;
	}
	
	public void onBtnView(View c){
		if(checkReady()){
			LogUtil.d(this, "show map Type Choice");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(this.getResources().getText(R.string.map_type));
			final CharSequence[] choiceList = this.getResources().getTextArray(R.array.layers_array); 
			// The checked row is mapTypeSelected - 1, so layers_array must list its entries in the
			// order of the MAP_TYPE constants: NORMAL (1) checks row 0 and HYBRID (4) checks row
			// 3. Picking a row applies it and closes the dialog.
			builder.setSingleChoiceItems(choiceList, mapTypeSelected-1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					setLayer(choiceList[item]);
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public void onBtnNavigate(View c){
		if(checkReady()){
			navigateTo();
		}
	}

	/**
	 * Opens a Google Maps directions URL from the last location held by DLProp to the place, with
	 * hl=it setting Italian; whichever app handles the link opens it.
	 */
	private void navigateTo() {
		// Navigate from actual location
		LogUtil.d(this, "Navigo a lat " + luogo.getLat() + ", lng " + luogo.getLng());
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse("http://maps.google.com/maps?f=d&saddr=" + DLProp.getLocation().getLatitude()
						+ "," + DLProp.getLocation().getLongitude() + "&daddr="
						+ coordLuogo.latitude +"," + coordLuogo.longitude + "&hl=it"));
		startActivity(i);
	}

}
