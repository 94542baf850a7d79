/*
 * Keeps application-wide state in static fields: the app context, database name, external storage
 * path, image loader, database managers, GPS tracker, location, screen size and the cached weather
 * bulletins and meteograms. getInstance must run first with a context, because only the private
 * constructor fills the context, database name, external path, DB manager and GPS tracker; it also
 * creates the image cache folder and sets up the shared ImageLoader. A counter of running
 * activities drives background detection: when decCountActivities brings it to zero, the app is
 * marked as in background, the database is closed and GPS is stopped, and splashScreen only opens
 * the splash while the counter is zero.
 */
package it.icontact.android.dolomitilive2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.SplashScreenActivity;
import it.icontact.android.dolomitilive2.arpav.ArpavUtil;
import it.icontact.android.dolomitilive2.arpav.types.Bulletin;
import it.icontact.android.dolomitilive2.arpav.types.Forecast;
import it.icontact.android.dolomitilive2.arpav.types.Meteogram;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DLProp {
	private static String externalPath;
	private static String databaseName;
	private static Map<String, Object> meteograms = null;
	private static Map<String, Object> bulletins = null;
	/**
	 * Number of activities currently counted as running, changed by callers through inc and dec;
	 * decCountActivities resets it to zero whenever it reaches zero or below.
	 */
	private static Integer countActivities = 0;

	public static final int idFeltrino = 3357;
	public static final int idZoldo = 4568;
	public static final int idPonteNelleAlpi = 4569;
	public static final int idAlpago = 8198;
	
	/*
	 * Singleton pattern
	 */
	private static DLProp instance;
	private static Context contextApp;
	private static String currentDbVersion = "0";
	private static String currentAppVersion;
	private static ImageLoader imageLoader;
	public static Set treeSelection;
	private static DBQueryManager dbQueryManager;
	private static DBManager dbmanager;
	/**
	 * Time in milliseconds of the last splash reset, first set when the singleton is built.
	 */
	private static long lastTimeSplashPopup;
	private static boolean wasInBackground = false;
	private static Point screenSize;
	private static Location location;
	private static GPSTracker gps;

	private DLProp() {
		wasInBackground = false;
		LogUtil.d(this, "DolomitiLiveProp()");
	}

	/**
	 * Builds every shared service once; getInstance is the only caller, so this runs at most one
	 * time per process.
	 */
	private DLProp(Context contextApp) {
		wasInBackground = false;
		countActivities = 0;
		lastTimeSplashPopup = System.currentTimeMillis();
		dbmanager = new DBManager();
		gps = new GPSTracker(contextApp);
		// This must be set before the database name is built below, because getContextApp reads
		// this static field and would return null otherwise.
		DLProp.contextApp = contextApp;
		// set the Database name in complete form
		databaseName = getContextApp().getString(R.string.dbPrefix) + Utils.getDeviceLanguage() + getContextApp().getString(R.string.dbSuffix);
		// get the external stored the application data
		setExternalPath(contextApp.getExternalFilesDir(null).getPath()+"/"); 
		// instantiate the cached directory

		File cacheDirDownloadedImages = new File(getExternalPath() + "/cached/");
		
	    // mkdirs also creates any missing parent folders; when the folder already exists, nothing
	    // is done.
	    if(!cacheDirDownloadedImages.exists()){
	    	cacheDirDownloadedImages.mkdirs();
	    }	    
		
	    // Universal Image Loader runs at lower thread priority, keeps one size per image in
	    // memory, names disk cache files by the MD5 of the URL, keeps at most 100 files and serves
	    // the newest request first (LIFO).
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(contextApp)
	    .threadPriority(Thread.NORM_PRIORITY - 2)
	    .denyCacheImageMultipleSizesInMemory()
	    .discCacheFileNameGenerator(new Md5FileNameGenerator())
	    .discCacheFileCount(100)
	    .tasksProcessingOrder(QueueProcessingType.LIFO)
	    .enableLogging()
	    .build();
	    
	    // The library singleton must be initialised before use; the same instance is then exposed
	    // through getImageLoader.
	    ImageLoader.getInstance().init(config);
	    setImageLoader(ImageLoader.getInstance());

		LogUtil.d("DolomitiLiveProp","Database: "+databaseName);
	}

	public static Point getScreenSize() {
		return screenSize;
	}

	public static void setScreenSize(Point screenSize) {
		DLProp.screenSize = screenSize;
	}

	/**
	 * It is synchronized so two threads cannot both build the instance; once it exists, the
	 * context passed to later calls is ignored.
	 */
	public static synchronized DLProp getInstance(Context contextApp) {
		LogUtil.d("DLProp","get instance of DLProp");
		if (instance == null) {
			LogUtil.d("DLProp","DLProp == null -> instantiate");
			instance = new DLProp(contextApp);
		}
		return instance;
	}
	
	/**
	 * return the number of last available version of application database;
	 * the version URL is built but not queried, so this is always "0"
	 * @return the last available version
	 */
	public static String getLastAvailableVersion(){
		String lastAvailableVersion = "0";
		String url = contextApp.getResources().getString(R.string.xml)+currentDbVersion+"/xml";
		
		return lastAvailableVersion;
	}

	public static String getCurrentAppVersion() {
		return currentAppVersion;
	}

	public static void setCurrentAppVersion(String currentAppVersion) {
		DLProp.currentAppVersion = currentAppVersion;
	}

	/**
	 * @return the contextApp
	 */
	public static Context getContextApp() {
		return contextApp;
	}

	public static String getExternalPath() {
		return externalPath;
	}

	public static void setExternalPath(String externalPath) {
		DLProp.externalPath = externalPath;
	}

	public static boolean isInBackground() {
		return wasInBackground;
	}

	public static void setInBackground(boolean inBg) {
		wasInBackground = inBg;
	}

	public static String getDatabaseName() {
		return databaseName;
	}

	public static void setDatabaseName(String databaseName) {
		DLProp.databaseName = databaseName;
	}

	public static DBQueryManager getDbQueryManager() {
		return dbQueryManager;
	}

	public static void setDbQueryManager(DBQueryManager dbQueryManager) {
		DLProp.dbQueryManager = dbQueryManager;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		DLProp.imageLoader = imageLoader;
	}

	public static Integer getCountActivities() {
		return countActivities;
	}

	public static void setCountActivities(Integer value) {
		countActivities = value;
	}

	public static void incCountActivities() {
		countActivities++;
	}

	public static void decCountActivities() {
		countActivities--;
		// Clamping to zero means extra decrements cannot leave the counter negative, so
		// splashScreen's check for zero still works after the app returns.
		if (countActivities <= 0) {
			LogUtil.d("DLProp","### Application in background ### (CountActivities == 0)");
			setInBackground(true);
			countActivities = 0;
			System.gc();
			DLProp.getDbQueryManager().closeDB();
			gps.stopUsingGPS();
		}
	}

	public static Location getLocation() {
		return location;
	}

	public static void setLocation(Location location) {
		DLProp.location = location;
	}

	/**
	 * It opens the splash only when no activity is counted, for example the first launch or a
	 * return after decCountActivities reached zero, and resets the popup time first.
	 */
	public static void splashScreen(Activity activityLauncher) {
		if (countActivities == 0) {
			DLProp.setLastTimeSplashPopup(); // reset time for splashscreen!
			Intent intent = new Intent(activityLauncher, SplashScreenActivity.class);
			activityLauncher.startActivityForResult(intent, 0);
		}
	}

	public static long getLastTimeSplashPopup() {
		return lastTimeSplashPopup;
	}

	public static void setLastTimeSplashPopup() {
		lastTimeSplashPopup = System.currentTimeMillis();
	}

	public static GPSTracker getGpsService() {
		return gps;
	}

	public static void setGpsService(GPSTracker gps) {
		DLProp.gps = gps;
	}

	public static DBManager getDBManager() {
		return dbmanager;
	}
	
	/**
	 * Unlike updateBulletins, this also saves the map through ArpavUtil, not only the in-memory
	 * copy.
	 */
	public static void setBulletins(Context c, Map<String, Object> b) {
		bulletins = b;
		ArpavUtil.setSavedBulletins(c,b);
	}
	
	public static void updateBulletins(Map<String, Object> b) {
		bulletins = b;
	}
	
	/**
	 * Unlike updateMeteograms, this also saves the map through ArpavUtil.
	 */
	public static void setMeteograms(Context c, Map<String,Object> m) {
		meteograms=m;
		ArpavUtil.setSavedMeteograms(c, m);
	}
	
	public static void updateMeteograms(Map<String,Object> m) {
		meteograms=m;
	}
	
	/**
	 * Returns null both before any meteograms are set and for an unknown zone id; the cast expects
	 * every map value to be a Meteogram.
	 */
	public static Meteogram getMeteogramsByZoneIDS(String zoneid) {
		return meteograms==null ? null : (Meteogram)meteograms.get(zoneid);
	}
	
	/**
	 * An empty new list is returned when no bulletins are loaded or the id is unknown; otherwise
	 * it returns the bulletin's own forecast list.
	 */
	public static List<Forecast> getForecastByBulletinID(String bulletinid) {
		List<Forecast> list = null;
		if (bulletins == null) {
			list = new ArrayList<Forecast>(); 
		} else {
			Bulletin b = (Bulletin)bulletins.get(bulletinid);
			if (b==null) {
				list = new ArrayList<Forecast>(); 
			} else {
				list = b.getListOfForecast();
			}
		}
		return list;
	}

}
