/*
 * Shows the sponsor image from external storage for 2.5 seconds and then finishes. If setup
 * throws, it sets the shared DLProp state and closes at once. The bitmap is decoded in both
 * onCreate and onResume because onStop recycles it.
 */
package it.icontact.android.dolomitilive2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.ImageView;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.util.BackgroundActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

public class SplashScreenActivity extends BackgroundActivity {
	private CountDownTimer lTimer;
	private Bitmap bm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_splash_screen);
			ImageView sponsor = (ImageView) findViewById(R.id.splash_screen_image);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of each side, so an 800x1200 file becomes 200x300.
			options.inSampleSize = 4;
			bm = BitmapFactory.decodeFile(DLProp.getExternalPath() + getString(R.string.sponsor_image_name), options);
			sponsor.setImageBitmap(bm);
			// onTick does nothing, so only the 2500 ms total matters.
			lTimer = new CountDownTimer(2500, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}
				
				@Override
				public void onFinish() {
					closeScreen();
				}
	         }.start();
		} catch (Exception e) {
			LogUtil.e(this, "###: " + e);
			// se è errore parte subito l'activity
			DLProp.setInBackground(false);
			DLProp.setCountActivities(1);
			DLProp.setLastTimeSplashPopup();
			closeScreen();
		}
	}
	
	private void closeScreen() {
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ImageView sponsor = (ImageView) findViewById(R.id.splash_screen_image);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		// A new decode replaces the bitmap that onStop recycled, which can no longer be drawn.
		bm = BitmapFactory.decodeFile(DLProp.getExternalPath() + getString(R.string.sponsor_image_name), options);
		sponsor.setImageBitmap(bm);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The check skips a null bitmap, which decodeFile returns when the file is missing.
		if ( bm != null && !bm.isRecycled() ) {
			LogUtil.d(this, "Recycle bitmap");
			bm.recycle();
		} else {
			LogUtil.d(this, "bitmap is already recycled");
		}
	}
}
