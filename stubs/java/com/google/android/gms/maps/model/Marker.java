// Stand-in for Google Maps' Marker: keeps its id, position, title, snippet, icon and its info window.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	private final GoogleMap map;
	private final String id;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private boolean infoWindowShown;
	private View infoWindow;

	public Marker(GoogleMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	/**
	 * As on the real map, one info window shows at a time: its view comes from the map's
	 * InfoWindowAdapter, getInfoWindow first, getInfoContents when that gives null.
	 */
	public void showInfoWindow() {
		for (Marker other : map.getMarkers()) {
			other.infoWindowShown = false;
			other.infoWindow = null;
		}
		infoWindowShown = true;
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		// With no adapter the view stays null, whereas Google Maps would draw its default
		// title-and-snippet window.
		if (adapter != null) {
			infoWindow = adapter.getInfoWindow(this);
			if (infoWindow == null) {
				infoWindow = adapter.getInfoContents(this);
			}
		}
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** The view the adapter gave when the info window was last shown, or null. */
	public View getInfoWindow() {
		// Google Maps' Marker has no such getter.
		return infoWindow;
	}
}
