/*
 * Shows the weather forecast for one area as swipeable pages. onCreate reads the area id, opens a
 * progress dialog and starts InitialTask, which downloads and parses the weather data off the main
 * thread. Its onPostExecute closes the dialog and calls updateDisplay. updateDisplay pairs each
 * meteogram slot of the area with the bulletin forecast at the same index, builds one
 * MeteoPageFragment per pair and pages them through a ViewPager with a circle indicator. The
 * dialog and the task are kept in fields so onDestroy can close and cancel them.
 */
package it.icontact.android.dolomitilive2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.arpav.ArpavUtil;
import it.icontact.android.dolomitilive2.arpav.PLISTParser;
import it.icontact.android.dolomitilive2.arpav.XMLParser;
import it.icontact.android.dolomitilive2.arpav.types.Forecast;
import it.icontact.android.dolomitilive2.arpav.types.Meteogram;
import it.icontact.android.dolomitilive2.arpav.types.Slot;
import it.icontact.android.dolomitilive2.util.BackgroundFragmentActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

import java.util.List;
import java.util.Vector;

public class MeteoActivity extends BackgroundFragmentActivity {

	public FragmentPagerAdapter mAdapter;
	public PageIndicator mIndicator;
	/**
	 * Area id from the extra named after the package plus ".id"; it is 0 when the extra is absent.
	 */
	private int meteoAreaId;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private ProgressDialog pd = null; //Dialog di attesa per il download dei dati
	private InitialTask initialTask;
	/**
	 * Pages built by updateDisplay; its size is also the page count the pager adapter reports.
	 */
	List<Fragment> fragments = new Vector<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_meteo);

			//Prendo l'id dell'area meteo prima di fare la query
			Intent intent = getIntent();
			String pkg 	= this.getPackageName();
			meteoAreaId = intent.getIntExtra(pkg + ".id",0);

			// new dialog
			pd = ProgressDialog.show(this, "Working..", "Downloading Data...", true,false);
			// lancio task in parallelo per scaricare i dati
			initialTask = (InitialTask) new InitialTask().execute();

		} catch (Exception e) {  
			// Any failure during setup restarts the app's launch activity with CLEAR_TOP instead
			// of showing this screen.
			LogUtil.d(this, e.toString());
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	/**
	 * A download still running does not reach this screen once it is gone, nor leaves its dialog
	 * behind.
	 */
	@Override
	protected void onDestroy() {
		if (pd != null) pd.dismiss();
		if (initialTask != null) initialTask.cancel(false);
		super.onDestroy();
	}

	/**
	 * Runs on the main thread once the download ends. Slot i is paired with forecast i, so the
	 * forecast list for the bulletin in bollettino_id must have at least as many entries as the
	 * meteogram has slots. Each slot also needs at least one row for the log line. With no
	 * meteogram for the area, only a toast is shown.
	 */
	public void updateDisplay(){
		//recupero il meteogramma
		Meteogram m = DLProp.getMeteogramsByZoneIDS(meteoAreaId + "");
		if(m != null){	    	 

			List<Slot> slot = m.getListOfSlot();
			LogUtil.d(this, "# " + m.getListOfSlot().size());
			List<Forecast> f = DLProp.getForecastByBulletinID(getString(R.string.bollettino_id));
			LogUtil.d(this, "# " + f.size());

			for (int idxSlot=0; idxSlot<slot.size(); idxSlot++){
				Fragment newFragment = new MeteoPageFragment(slot.get(idxSlot), f.get(idxSlot)); 
				fragments.add(newFragment);
				LogUtil.d(this, "add fragment " + slot.get(idxSlot).getListOfRows().get(0).toString());
			}

			// Instantiate a ViewPager and a PagerAdapter.
			mPager = (ViewPager) findViewById(R.id.meteo_pager);
			mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(),fragments);
			mPager.setAdapter(mPagerAdapter);

			CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.meteo_pager_titles);
			circleIndicator.setViewPager(mPager);
		}else{
			Toast.makeText(this, R.string.meteo_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Serves pages from the fragments list; FragmentStatePagerAdapter may destroy off-screen pages
	 * and rebuild them from their saved state.
	 */
	private class ScreenSlidePagerAdapter  extends FragmentStatePagerAdapter {
		private List<Fragment> fragmentsAdapter;
		public ScreenSlidePagerAdapter(FragmentManager fm, List<Fragment>  list) {
			super(fm);
			fragmentsAdapter = list;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsAdapter.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Fetches and parses the XML and then the PLIST data in their first-run form; the last-save
	 * time is stored only when both parses succeed, while the first-run flag is updated either
	 * way. The returned value is not used.
	 */
	private class InitialTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... args) {

			Context c 				 		= DLProp.getContextApp();
			String xmlPath			 		= ArpavUtil.getXMLFirstRun(c);
			boolean isOKXML 		 		= XMLParser.getXML(c,xmlPath);
			String plistPath 		 		= ArpavUtil.getPLISTFirstRun(c);
			boolean isOKPLIST 		 		= PLISTParser.getPlist(c,plistPath);
			if( isOKPLIST == true && isOKXML == true ){
				ArpavUtil.setLastSave(c);
			}
			ArpavUtil.updateIsFirstRun(c);
			return "";
		}

		@Override
		protected void onPostExecute(Object result) {
			//Dismiss della progress dialog
			try {
				if ((pd != null)) {
					pd.dismiss();
				}
			} catch (Exception e) {}
			updateDisplay();
		}
	}
	private class UpdateTask extends AsyncTask<String, Void, Object> {
		@Override
		protected Object doInBackground(String... args) {

			Context c 				 		= MeteoActivity.this.getApplicationContext();
			// Downloads only when the data is not current and a network is available; here the
			// PLIST is fetched before the XML.
			if( ArpavUtil.isUpdated(c) == false && ArpavUtil.isNetworkAvailable(c) ){
				String plistPath 		 		= ArpavUtil.getPLIST(c);
				boolean isOKPLIST 		 		= PLISTParser.getPlist(c,plistPath);
				String xmlPath			 		= ArpavUtil.getXML(c);
				boolean isOKXML 		 		= XMLParser.getXML(c,xmlPath);
				if( isOKPLIST == true && isOKXML == true ){
					ArpavUtil.setLastSave(c);
				}

			}
			return "";
		}
		@Override
		protected void onPostExecute(Object result) {
		}
	}

}
