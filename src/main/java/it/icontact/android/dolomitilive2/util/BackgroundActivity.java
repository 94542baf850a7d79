/*
 * Base activity that keeps process-wide state in DLProp across its subclasses: a count of started
 * activities, a background flag, the open database and the last location. onStart opens the
 * database. When the app is coming back from the background, it either shows the splash screen or
 * resets the count to 1, then downloads the XML for the current database version when a network is
 * available. It then raises the count and stores the GPS location, and onStop lowers the count
 * again. Any exception during onStart relaunches the app's launch activity.
 */
package it.icontact.android.dolomitilive2.util;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import it.icontact.android.R;

import java.net.MalformedURLException;
import java.net.URL;

public class BackgroundActivity extends Activity {

    @Override
    public void onStart() {
        try {
            LogUtil.d(this, "onStart()");
            super.onStart();
           
            if (DLProp.getDbQueryManager()!=null) {
            	DLProp.getDbQueryManager().openDB();
			}
            
            if (DLProp.isInBackground()) {
                // The splash shows only when more than 3000 ms have passed since the last splash
                // popup. For example, a last popup at 10000 and a current time of 14000 give 4000,
                // so the splash shows. A gap of exactly 3000 does not.
                if ((System.currentTimeMillis() - DLProp.getLastTimeSplashPopup())>3000) {
                    DLProp.splashScreen(this);
                    DLProp.setInBackground(false);
                }
                else {
                    DLProp.setInBackground(false);
                    // Sets the count to 1 before the increment below, which runs whether or not
                    // this branch is taken.
                    DLProp.setCountActivities(1);
                }

                //Verifica e richiedi aggiornamenti dati a seconda della versione del DB
				
                String dbVersion =DLProp.getDbQueryManager()!=null ? DLProp.getDbQueryManager().getDBVersion() : null;
                LogUtil.d(this, "DBversion: "+dbVersion);
                
                // A missing database, or a null version, falls back to "0", so the URL becomes the
                // xml string resource followed by "0/xml".
                if (dbVersion==null)
                	dbVersion="0";
                
                
                try{
      	    	  URL url= new URL(DLProp.getContextApp().getString(R.string.xml)+dbVersion+"/xml");
      	    	  RetreiveXml retreiveXml = new RetreiveXml(this);
      	    	  LogUtil.d(this, "Controllo se c'è Internet per download xml ->" + Utils.isInternetAvailable(this));
            	  if (Utils.isInternetAvailable(this))
            		  retreiveXml.execute(url);
            	 else{
              	  LogUtil.d(this, "Rete non disponibile");
              	  Utils.showError(this, DLProp.getContextApp().getResources().getString(R.string.noNetworkAvailable), false);
            	 }
	            }catch (MalformedURLException e) {
	          	  LogUtil.d(this, "URL download xml update errato");	          	  
	          }
	            
	        }

	        // Runs on every onStart and is paired with decCountActivities in onStop.
	        DLProp.incCountActivities();

	        Location loc = DLProp.getGpsService().getLocation();
	        DLProp.setLocation(loc);
            LogUtil.d(this, "Start CountActivities: " + DLProp.getCountActivities());

        } catch (Exception e) {
                LogUtil.d(this, e.toString());
                // Any exception in onStart, including a missing GPS service, restarts the launch
                // activity with CLEAR_TOP.
                Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        LogUtil.d(this, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtil.d(this, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtil.d(this, "onStop()");
        super.onStop();
        // Lowered after super.onStop, balancing the increment in onStart.
        DLProp.decCountActivities();
        LogUtil.d(this, "Stop CountActivities: " + DLProp.getCountActivities());
    }
}
