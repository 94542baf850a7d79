/*
 * Holds the app's one custom permission name as a compile-time string constant.
 */
package it.icontact.android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="it.icontact.android.permission.MAPS_RECEIVE";
    }
}
