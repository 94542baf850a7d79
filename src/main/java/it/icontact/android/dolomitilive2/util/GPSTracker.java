/*
 * Keeps the newest location reported by the LocationManager. The constructor registers for updates
 * at once and seeds location with the newest last-known fix of the enabled providers;
 * onLocationChanged then replaces it with each update. stopUsingGPS unregisters and clears
 * inAscolto, and the next getLocation registers again, so callers can pause and resume.
 */
package it.icontact.android.dolomitilive2.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the device position through the enabled providers of the LocationManager. Until a fix
 * arrives the location is 0,0.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Given to requestLocationUpdates as minTime in ms and minDistance in m: updates come at most
	 * once a minute and after a move of 10 metres.
	 */
	private static final long MIN_TIME_UPDATES = 60000;
	private static final float MIN_DISTANCE_UPDATES = 10;

	private LocationManager locationManager;
	private Location location;
	/**
	 * Prevents registering twice: getLocation registers again only after stopUsingGPS.
	 */
	private boolean inAscolto = false;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		ascolta();
	}

	/**
	 * Asks the enabled providers for updates and keeps their newest last fix.
	 */
	private void ascolta() {
		inAscolto = true;
		try {
			// Only the providers enabled at this moment are used; a provider enabled later is not
			// registered until ascolta runs again.
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
				Location last = locationManager.getLastKnownLocation(provider);
				// Fix times are compared, so an older fix from one provider does not hide a newer
				// one from another; for example, fixes at t=100 and t=250 keep the one at 250.
				if (last != null && (location == null || last.getTime() > location.getTime()))
					location = last;
			}
		} catch (SecurityException e) {
			LogUtil.e(this, "No location permission: " + e.toString());
		}
	}

	/**
	 * The last known fix, or a location at 0,0 while there is none. After stopUsingGPS (the app
	 * went to the background) it listens again.
	 */
	public Location getLocation() {
		if (!inAscolto)
			ascolta();
		if (location == null)
			return new Location(LocationManager.GPS_PROVIDER);
		return location;
	}

	public double getLatitude() {
		return getLocation().getLatitude();
	}

	public double getLongitude() {
		return getLocation().getLongitude();
	}

	public void stopUsingGPS() {
		inAscolto = false;
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		LogUtil.d(this, "Location changed");
		// Each update replaces the stored fix, whichever provider sends it, without the time check
		// that ascolta uses.
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
