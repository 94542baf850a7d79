/*
 * Runs the app end to end against the Python server script: it starts the script, prints its
 * output until a line contains "listening", builds DolomitiActivity and polls for the Intent that
 * starts it again. The second activity's button texts are printed and its window is drawn into a
 * bitmap saved as PNG. The script's process is destroyed in finally whatever happens.
 */
package it.icontact.android.dolomitilive2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import it.icontact.android.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on the server stand-in: the first start downloads and unzips the content, the app
 * starts DolomitiActivity again, and its start screen is printed and saved to target/avvio.png.
 * Not part of the default test set: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvvioApp {

	@Test
	public void avvia() throws Exception {
		Process server = new ProcessBuilder("python3", "stubs/server/server.py").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String riga;
		// redirectErrorStream merges stderr, so the script's errors print here too; if it exits
		// first, readLine returns null and the loop ends.
		while ((riga = out.readLine()) != null && !riga.contains("listening")) {
			System.out.println(riga);
		}
		try {
			DolomitiActivity primo = Robolectric.buildActivity(DolomitiActivity.class).setup().get();
			Intent dinuovo = null;
			// 600 rounds of 100 ms give the download, the extraction and the new start up to 60 s.
			for (int i = 0; i < 600 && dinuovo == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				dinuovo = shadowOf(primo).getNextStartedActivity();
			}
			DolomitiActivity avvio = Robolectric.buildActivity(DolomitiActivity.class, dinuovo).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			int[] bottoni = { R.id.btnZoldo, R.id.btnBelluno, R.id.btnFeltrino, R.id.btnAlpago };
			for (int id : bottoni) {
				System.out.println("Bottone: " + ((Button) avvio.findViewById(id)).getText());
			}
			View schermo = avvio.getWindow().getDecorView();
			// The NATIVE graphics mode on the class makes draw render real pixels into this
			// bitmap.
			Bitmap bitmap = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
			schermo.draw(new Canvas(bitmap));
			FileOutputStream png = new FileOutputStream("target/avvio.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
			System.out.println("Schermata: target/avvio.png");
		} finally {
			server.destroy();
		}
	}
}
