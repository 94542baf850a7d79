/*
 * Fetches the weather bulletin XML and the meteogram plist over HTTP into the app's private files
 * dir and returns their local paths for the parsers. The FirstRun variants download only on the
 * first run or when the last recorded save is 3 hours or more old; otherwise they return the path
 * of the file already there. The parsed maps are kept with Java serialization so the parsers can
 * fall back on them. setLastSave and updateIsFirstRun write the preferences that these freshness
 * checks read.
 */
package it.icontact.android.dolomitilive2.arpav;

import android.content.Context;
import android.content.SharedPreferences;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.util.LogUtil;
import it.icontact.android.dolomitilive2.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads the weather files into the app's files dir, keeps the parsed maps there and
 * remembers in SharedPreferences the first run and the time of the last good save.
 */
public class ArpavUtil {

	/**
	 * Private preferences file that holds FIRST_RUN and LAST_SAVE.
	 */
	private static final String PREFS = "arpav";
	private static final String FIRST_RUN = "firstRun";
	private static final String LAST_SAVE = "lastSave";
	/** The saved data counts as up to date for 3 hours. */
	private static final long INTERVALLO = 3 * 60 * 60 * 1000L;
	/**
	 * Fixed names in getFilesDir, so each download overwrites the previous copy of the same file.
	 */
	private static final String XML_FILE = "bollettino.xml";
	private static final String PLIST_FILE = "meteogrammi.plist";
	private static final String BULLETINS_FILE = "bollettini.ser";
	private static final String METEOGRAMS_FILE = "meteogrammi.ser";

	public static String getXML(Context c) {
		return download(c, c.getString(R.string.arpav_xml), XML_FILE);
	}

	public static String getPLIST(Context c) {
		return download(c, c.getString(R.string.arpav_plist), PLIST_FILE);
	}

	/**
	 * Example: last save at 10:00 and now 12:30 gives 2.5 h, under 3 h, so the existing path is
	 * returned without using the network; at 13:00 the difference equals INTERVALLO and a new
	 * download starts.
	 */
	public static String getXMLFirstRun(Context c) {
		if (isFirstRun(c) || !isUpdated(c)) {
			return getXML(c);
		}
		return new File(c.getFilesDir(), XML_FILE).getAbsolutePath();
	}

	public static String getPLISTFirstRun(Context c) {
		if (isFirstRun(c) || !isUpdated(c)) {
			return getPLIST(c);
		}
		return new File(c.getFilesDir(), PLIST_FILE).getAbsolutePath();
	}

	/**
	 * With no saved time the default 0 makes the difference the whole epoch time, so the data is
	 * reported as not updated.
	 */
	public static boolean isUpdated(Context c) {
		long last = prefs(c).getLong(LAST_SAVE, 0);
		return System.currentTimeMillis() - last < INTERVALLO;
	}

	public static void setLastSave(Context c) {
		// commit() writes synchronously, so a check made right after sees the new value.
		prefs(c).edit().putLong(LAST_SAVE, System.currentTimeMillis()).commit();
	}

	public static void updateIsFirstRun(Context c) {
		prefs(c).edit().putBoolean(FIRST_RUN, false).commit();
	}

	public static boolean isNetworkAvailable(Context c) {
		return Utils.isInternetAvailable(c);
	}

	/**
	 * Serializes the map as a whole; every value in it must be Serializable, otherwise writeObject
	 * throws and only a log line records it.
	 */
	public static void setSavedBulletins(Context c, Map<String, Object> b) {
		save(c, BULLETINS_FILE, b);
	}

	public static void setSavedMeteograms(Context c, Map<String, Object> m) {
		save(c, METEOGRAMS_FILE, m);
	}

	/** The bulletins of the last good parse, or null when none was saved. */
	static Map<String, Object> getSavedBulletins(Context c) {
		return load(c, BULLETINS_FILE);
	}

	/** The meteograms of the last good parse, or null when none was saved. */
	static Map<String, Object> getSavedMeteograms(Context c) {
		return load(c, METEOGRAMS_FILE);
	}

	private static boolean isFirstRun(Context c) {
		return prefs(c).getBoolean(FIRST_RUN, true);
	}

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Downloads url into the files dir and returns the local path. On any failure the file is
	 * removed, so the parser finds nothing and falls back on the saved maps.
	 */
	private static String download(Context c, String url, String name) {
		// The target path depends only on name, so a new download replaces the earlier copy in
		// place.
		File file = new File(c.getFilesDir(), name);
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// A non-200 answer takes the same failure path as a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// out is closed, which also flushes it, and set to null so the catch does not close it
			// a second time.
			out.close();
			out = null;
			LogUtil.d("ArpavUtil", "Scaricato " + url);
		} catch (Exception e) {
			LogUtil.e("ArpavUtil", "Download fallito " + url + ": " + e);
			if (out != null) {
				try { out.close(); } catch (Exception ex) {}
			}
			// This also removes a copy left by an earlier good download, so an old file is never
			// parsed after a failed refresh.
			file.delete();
		} finally {
			if (in != null) {
				try { in.close(); } catch (Exception ex) {}
			}
		}
		// The path is returned whether or not the file exists.
		return file.getAbsolutePath();
	}

	private static void save(Context c, String name, Map<String, Object> map) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(c.getFilesDir(), name)));
			out.writeObject(map);
			out.close();
		} catch (Exception e) {
			LogUtil.e("ArpavUtil", "Salvataggio fallito " + name + ": " + e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> load(Context c, String name) {
		File file = new File(c.getFilesDir(), name);
		// A missing file is the normal case before the first save, so null is returned without
		// logging.
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			// The file only ever holds what save wrote, which is a Map, so the unchecked cast
			// matches it.
			Map<String, Object> map = (Map<String, Object>) in.readObject();
			in.close();
			return map;
		} catch (Exception e) {
			LogUtil.e("ArpavUtil", "Lettura fallita " + name + ": " + e);
			return null;
		}
	}
}
