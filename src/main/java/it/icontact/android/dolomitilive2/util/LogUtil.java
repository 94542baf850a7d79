/*
 * Picks a log tag from a String or from an object's class and hands the message to
 * android.util.Log at debug, info or error level.
 */
package it.icontact.android.dolomitilive2.util;

import android.util.Log;

/**
 * Logging through android.util.Log. The tag is a String, or any other object whose class's simple
 * name is used.
 */
public class LogUtil {

	private static String tag(Object o) {
		// Passing this gives the caller's class name, e.g. XmlUpdateParser; a null o throws on
		// getClass.
		return (o instanceof String) ? (String) o : o.getClass().getSimpleName();
	}

	public static void d(Object o, String message) {
		Log.d(tag(o), message);
	}

	public static void i(Object o, String message) {
		Log.i(tag(o), message);
	}

	public static void e(Object o, String message) {
		Log.e(tag(o), message);
	}
}
