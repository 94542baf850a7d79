/*
 * Static helpers the activities call directly, with no state of their own. Screen size and network
 * state read the services of the given activity or context, and the error dialog is always posted
 * to that activity's UI thread, so background work can report a failure.
 */
package it.icontact.android.dolomitilive2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Small helpers shared by the activities: screen size, network state, device language and the
 * error dialog.
 */
public class Utils {

	public static Point getMyScreenSize(Activity activity) {
		Point size = new Point();
		// getSize fills the Point in place: x is the width and y the height in pixels.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; the tests force this case through
		// senzaRete.
		return info != null && info.isConnected();
	}

	/**
	 * The language code of the device, e.g. "it"; it names the database file.
	 */
	public static String getDeviceLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Shows the message with an OK button, on the UI thread whoever calls it. With close true, OK
	 * finishes the activity.
	 */
	public static void showError(final Activity activity, final String message, final boolean close) {
		LogUtil.d("Utils", "showError: " + message);
		// runOnUiThread lets background threads call this; on the UI thread the Runnable runs at
		// once.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// Not cancelable, so back or a tap outside can't skip the OK handler and its close
				// choice.
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						if (close)
							activity.finish();
					}
				});
				builder.create().show();
			}
		});
	}
}
