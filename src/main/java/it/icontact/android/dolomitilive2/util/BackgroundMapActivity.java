/*
 * A FragmentActivity base for map screens with the same start and stop bookkeeping on the shared
 * DLProp state. Each onStart opens the database when one is configured. After a return from the
 * background, it either shows the splash screen (when more than 3000 ms have passed since the last
 * popup) or sets the activity count to 1. It then fetches the XML for the current database version
 * when the device is online. Every start then increments the count and records the GPS location,
 * and every stop decrements it.
 */
package it.icontact.android.dolomitilive2.util;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.FragmentActivity;

import it.icontact.android.R;

import java.net.MalformedURLException;
import java.net.URL;

public class BackgroundMapActivity extends FragmentActivity {

    @Override
    public void onStart() {
        try {
            LogUtil.d(this, "onStart()");
            super.onStart();

            if (DLProp.getDbQueryManager()!=null) {
				DLProp.getDbQueryManager().openDB();
			}

            if (DLProp.isInBackground()) {
                // A gap of exactly 3000 ms or less skips the splash and takes the else branch.
                if ((System.currentTimeMillis() - DLProp.getLastTimeSplashPopup())>3000) {
                    DLProp.splashScreen(this);
                    DLProp.setInBackground(false);
                }
                else {
                    DLProp.setInBackground(false);
                    DLProp.setCountActivities(1);
                }
	            
                //Verifica e richiedi aggiornamenti dati a seconda della versione del DB
				
                String dbVersion =DLProp.getDbQueryManager()!=null ? DLProp.getDbQueryManager().getDBVersion() : null;
                LogUtil.d(this, "DBversion: "+dbVersion);
                
                // A null version becomes "0", giving the xml resource string followed by "0/xml".
                if (dbVersion==null)
                	dbVersion="0";
                
                
                try{
      	    	  URL url= new URL(DLProp.getContextApp().getString(R.string.xml)+dbVersion+"/xml");
      	    	  RetreiveXml retreiveXml = new RetreiveXml(this);
      	    	  LogUtil.d(this, "Controllo se c'è Internet per download xml ->" + Utils.isInternetAvailable(this));
      	    	  
            	  // Without network, the download is skipped and an error message is shown
            	  // instead.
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

            // Paired with decCountActivities in onStop.
            DLProp.incCountActivities();

            Location loc = DLProp.getGpsService().getLocation();
            DLProp.setLocation(loc);
            LogUtil.d(this, "Start CountActivities: " + DLProp.getCountActivities());

        } catch (Exception e) {
                LogUtil.d(this, e.toString());
                // On any exception, restarts the launch activity of this package with CLEAR_TOP.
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
        // Runs after super.onStop, undoing the increment made in onStart.
        DLProp.decCountActivities();
        LogUtil.d(this, "Stop CountActivities: " + DLProp.getCountActivities());
    }
}
