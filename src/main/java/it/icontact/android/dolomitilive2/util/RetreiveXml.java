/*
 * Checks on a background thread whether a newer database is available and, if so, asks the user on
 * the UI thread whether to update. doInBackground parses the first URL with XmlUpdateParser and
 * stores its update flag in a field; AsyncTask runs onPostExecute after it, so the flag is set
 * before it is read. A yes answer passes the launching activity to the DB manager's updateDb; no
 * only logs.
 */
package it.icontact.android.dolomitilive2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.xml.XmlUpdateParser;

import java.net.URL;

public class RetreiveXml extends AsyncTask<URL, Void, String> {

	private Activity launcherActivity;
	/**
	 * It stays false if parsing throws, so no dialog is shown.
	 */
	private Boolean updateDB = false;
	
	public RetreiveXml(Activity launcherActivity) {
		this.launcherActivity = launcherActivity;
	}
	
	@Override
	protected String doInBackground(URL... params) {
		String toReturn = null;
		try {
			XmlUpdateParser xmlUpdate = new XmlUpdateParser(params[0]);
	    	updateDB = xmlUpdate.getCanBeUpdated();
	    	toReturn = xmlUpdate.getDownloadFilename();

		} catch (Exception e) {
			LogUtil.e(this,e.toString());
		}
    
        return toReturn; 
	}

	
	@Override
	protected void onPostExecute(String fileName) {
		try {
			if (updateDB) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(launcherActivity);
				builder.setMessage(DLProp.getContextApp().getString(R.string.updateDBAvailable))
				.setCancelable(false)
				.setPositiveButton(DLProp.getContextApp().getString(R.string.yesString), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						LogUtil.d(this,"User has request DB updater");
						DLProp.getDBManager().updateDb(launcherActivity);
					}
				})
				.setNegativeButton(DLProp.getContextApp().getString(R.string.noString), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						LogUtil.d(this,"User has request NO DB updater");
					}
				});
				final AlertDialog alert = builder.create();
				alert.show();		    		
			}
		} catch (Exception e) {
			LogUtil.d(this,"Exception: "+e.toString());
		}
	}
}
