// Stand-in for Google Play services' availability check: the stand-in map needs no Play services app.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here, unlike Play services, which checks the device's services app.
		return ConnectionResult.SUCCESS;
	}

	/**
	 * No status of this stand-in is an error a user could mend by installing something.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}
}
