// Stand-in for Google Maps' GoogleMapOptions: keeps the options; the map type is what a new map starts with.
package com.google.android.gms.maps;

public class GoogleMapOptions {
	int mapType = GoogleMap.MAP_TYPE_NORMAL;
	/**
	 * Kept but never read by getMap(), unlike the real options, which the map applies.
	 */
	boolean compassEnabled = true;
	boolean rotateGesturesEnabled = true;
	boolean tiltGesturesEnabled = true;

	public GoogleMapOptions mapType(int type) {
		mapType = type;
		return this;
	}

	public GoogleMapOptions compassEnabled(boolean enabled) {
		compassEnabled = enabled;
		return this;
	}

	public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
		return this;
	}

	public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
		return this;
	}
}
