/*
 * Acts as the start screen. It sets up the shared DLProp state, then either works with the
 * existing local database or, if none exists, shows a splash layout and asks the database manager
 * to build one. With a database, it opens the query manager, asks a remote endpoint for updates
 * past the stored version, and wires four area buttons that each start AreaActivity with an area
 * id. The buttons are sized from the screen width and placed over the province image once its size
 * is measured, in a one-shot pre-draw listener.
 */
package it.icontact.android.dolomitilive2;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DBQueryManager;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;
import it.icontact.android.dolomitilive2.util.RetreiveXml;
import it.icontact.android.dolomitilive2.util.Utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DolomitiActivity extends BackgroundActivity {

	/**
	 * The activity itself, passed where an Activity is needed for error display, the download task
	 * and database updates.
	 */
	Activity dolomitiAct = DolomitiActivity.this;

	/**
	 * Square button side in pixels, read later by the pre-draw listener.
	 */
	int buttonSize;
	int finalWidthImg;
	int finalHeightImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(this, "onCreate()");

		super.onCreate(savedInstanceState);
		// Keeps the display on while this activity is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_dolomiti);
		// DLProp must be initialised before any of its getters below are used.
		DLProp.getInstance(getBaseContext());
		DLProp.setScreenSize(Utils.getMyScreenSize(this));

		if (DLProp.getDBManager().checkDb()) {
			try {
				DLProp.setDbQueryManager(new DBQueryManager());
			}  catch (SQLiteDiskIOException e){
				LogUtil.d(this,"SQLiteDiskIOException");
				File newZip = new File(DLProp.getExternalPath() + "new.zip");
	    		
	    		if (newZip.delete()) {
	    			LogUtil.d(this,"Deleted new.zip");
	    		}else{
	    			LogUtil.d(this,"problem to delete new.zip");
	    		}
	    		
	    		File dbFile = new File(DLProp.getExternalPath() + DLProp.getDatabaseName());
	    		if (dbFile.delete()){
	    			LogUtil.d(this,"Deleted DB");
	    		}else{
	    			LogUtil.d(this,"problem to delete DB");
	    		}
	    		
	    		DLProp.getDBManager().updateDb(dolomitiAct);
			}
			String dbVersion = DLProp.getDbQueryManager().getDBVersion();
			LogUtil.d(this, "DBversion: "+ dbVersion );

			// A missing version is sent as "0".
			if (dbVersion == null)
				dbVersion = "0";

			try {
				// The request URL is the xml string resource, then the version, then "/xml"; a
				// version of 12 gives "<resource>12/xml".
				URL url = new URL(DLProp.getContextApp().getString(R.string.xml) + dbVersion + "/xml");
				RetreiveXml retreiveXml = new RetreiveXml(this);
				
				LogUtil.d(this, "Controllo se c'è Internet per download xml ->"+ Utils.isInternetAvailable(dolomitiAct));
				
				// The download runs only with a network connection. Otherwise an error is shown
				// and the screen carries on with the local data.
				if (Utils.isInternetAvailable(dolomitiAct)){
					retreiveXml.execute(url);
				}else{
					LogUtil.d(this,"Rete non disponibile");
					Utils.showError(dolomitiAct,DLProp.getContextApp().getResources().getString(R.string.noNetworkAvailable),false);
				}
			} catch (MalformedURLException e) {
				LogUtil.d(this, "URL download xml update errato");
			}

			// Gestione zoldo
			Button iZo = (Button) findViewById(R.id.btnZoldo);
			iZo.setOnClickListener(new View.OnClickListener()  {

				@Override
				public void onClick(View v) {
					LogUtil.d(this, "premuto idZoldo");
					// The constant is the area id sent to AreaActivity under "<package>.area".
					viewArea(DLProp.idZoldo);

				}

			});

			// Gestione belluno
			Button iBl = (Button) findViewById(R.id.btnBelluno);
			iBl.setOnClickListener(new View.OnClickListener()  {

				@Override
				public void onClick(View v) {
					LogUtil.d(this, "premuto idBL");
					viewArea(DLProp.idPonteNelleAlpi);

				}

			});

			// Gestione feltrino
			Button iFe = (Button) findViewById(R.id.btnFeltrino);
			iFe.setOnClickListener(new View.OnClickListener()  {

				@Override
				public void onClick(View v) {
					LogUtil.d(this, "premuto idFeltrino");
					viewArea(DLProp.idFeltrino);
				}

			});
			
			// Gestione alpago
			Button iAl = (Button) findViewById(R.id.btnAlpago);
			iAl.setOnClickListener(new View.OnClickListener()  {

				@Override
				public void onClick(View v) {
					LogUtil.d(this, "premuto idAlpago");
					viewArea(DLProp.idAlpago);
				}

			});
			
			// Bottone smarmellamento bottoni
			buttonSize = DLProp.getScreenSize().x / 5;

			// The button side is one fifth of the screen width, capped at 100 px below 280 dpi.
			// Example: a 720 px wide screen gives 144, which becomes 100 at 240 dpi and stays 144
			// at 320 dpi.
			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			
			if (metrics.densityDpi < 280) {
				buttonSize = (buttonSize > 100) ? 100 : buttonSize;
			}

			LogUtil.d(this, "DPI: "+ metrics.densityDpi +" - button size: "+buttonSize);

			// Each button gets its own params object, since each gets its own margins.
			final RelativeLayout.LayoutParams relBtnFe = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(buttonSize,buttonSize));
			final RelativeLayout.LayoutParams relBtnBl = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(buttonSize,buttonSize));
			final RelativeLayout.LayoutParams relBtnZo = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(buttonSize,buttonSize));
			final RelativeLayout.LayoutParams relBtnAl = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(buttonSize,buttonSize));

			final ImageView iv = (ImageView) findViewById(R.id.imageProvincia); 
			ViewTreeObserver vto = iv.getViewTreeObserver();
			// The measured image size is only known after layout, so placement waits for the first
			// pre-draw.
			vto.addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {   
							Button tmpFe = (Button) findViewById(R.id.btnFeltrino);
							Button tmpBl = (Button) findViewById(R.id.btnBelluno);
							Button tmpAl = (Button) findViewById(R.id.btnAlpago);
							Button tmpZo = (Button) findViewById(R.id.btnZoldo);
							int btnCenter = buttonSize/2;
							
							finalHeightImg = iv.getMeasuredHeight();
							finalWidthImg = iv.getMeasuredWidth();
	
							LogUtil.d(this, "<"+finalHeightImg+" | "+finalWidthImg+">" );

							// Each button is centred on a point given as fractions of the image.
							// With a 600 x 800 image and 100 px buttons, Feltrino gets left
							// 600*0.25-50 = 100 and top 800*0.80-50 = 590.
							relBtnFe.leftMargin = (int)((finalWidthImg   * 0.25) - (btnCenter));
							relBtnFe.topMargin  = (int)((finalHeightImg  * 0.80) - (btnCenter));

							tmpFe.setLayoutParams(relBtnFe);

							relBtnBl.leftMargin = (int)((finalWidthImg   * 0.52) - (btnCenter));
							relBtnBl.topMargin  = (int)((finalHeightImg  * 0.70) - (btnCenter));
							tmpBl.setLayoutParams(relBtnBl);
							
							relBtnAl.leftMargin = (int)((finalWidthImg   * 0.77) - (btnCenter));
							relBtnAl.topMargin  = (int)((finalHeightImg  * 0.75) - (btnCenter));
							tmpAl.setLayoutParams(relBtnAl);

							relBtnZo.leftMargin = (int)((finalWidthImg   * 0.45) - (btnCenter));
							relBtnZo.topMargin  = (int)((finalHeightImg  * 0.40) - (btnCenter));
							tmpZo.setLayoutParams(relBtnZo);
							
							ViewTreeObserver tt = iv.getViewTreeObserver();
							// Removing the listener makes placement run once, and returning true
							// lets the frame draw.
							tt.removeOnPreDrawListener(this);
							
							return true;
						}
					});
			// Fine Bottone smarmellamento bottoni
		}else{
			// With no database, any leftover new.zip is removed before switching to the splash
			// layout and asking for the database to be built.
			LogUtil.d(this, "Il db non esiste, cancello per sicurezza anche il file new.zip scaricato");
			File newZip = new File(DLProp.getExternalPath() + "new.zip");
    		
    		if (newZip.delete()) {
    			LogUtil.d(this,"Deleted new.zip");
    		}else{
    			LogUtil.d(this,"problem to delete new.zip");
    		}
    		
			setContentView(R.layout.activity_splash_screen);
			DLProp.getDBManager().updateDb(dolomitiAct);
		}
	}

	/**
	 * Sends the area id under "<package>.area", the key AreaActivity reads.
	 */
	private void viewArea(int idArea) {
		Intent intent = new Intent(this, AreaActivity.class);
		String pkg = getPackageName();
		intent.putExtra(pkg + ".area", idArea);
		LogUtil.d(this, "GO Intent Area (" + pkg + ")");
		startActivity(intent);		
	}

}
