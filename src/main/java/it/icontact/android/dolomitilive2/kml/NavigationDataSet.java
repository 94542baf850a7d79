/*
 * Two growing lists that the KML SAX handler fills while it reads: Point placemarks in
 * getPlacemarks and LineString placemarks in getRoutePlacemarks. The getters return the live
 * lists, so changes made by callers show in the data set.
 */
package it.icontact.android.dolomitilive2.kml;

import java.util.ArrayList;

/**
 * What a route's KML holds: the Point placemarks in document order and the LineString ones that
 * draw the track.
 */
public class NavigationDataSet {

	private ArrayList<Placemark> placemarks = new ArrayList<Placemark>();
	private ArrayList<Placemark> routePlacemarks = new ArrayList<Placemark>();

	public ArrayList<Placemark> getPlacemarks() {
		return placemarks;
	}

	public void addPlacemark(Placemark placemark) {
		placemarks.add(placemark);
	}

	public ArrayList<Placemark> getRoutePlacemarks() {
		return routePlacemarks;
	}

	public void addRoutePlacemark(Placemark placemark) {
		routePlacemarks.add(placemark);
	}

	/**
	 * Meant for logging: it counts both lists but prints only the point placemarks.
	 */
	public String toString() {
		return "placemarks: " + placemarks.size() + " " + placemarks
				+ " | routes: " + routePlacemarks.size();
	}
}
