/*
 * Tests DolomitiActivity and AreaActivity leaving and re-entering the foreground.
 * DLProp.isInBackground turns true only when the last started activity stops; location updates are
 * removed at that point and restored on restart. On return, the sponsor SplashScreenActivity opens
 * if the last popup time is old enough, and it finishes itself between 2.4 and 2.6 s later. Within
 * the 3 s window no splash opens; the update check runs instead, and its dialog reports a new
 * database.
 */
package it.icontact.android.dolomitilive2;

import static it.icontact.android.dolomitilive2.Ambiente.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.util.DLProp;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The return from background, with the sponsor splash after 3 s. */
@RunWith(RobolectricTestRunner.class)
public class SfondoTest extends Ambiente {

	/**
	 * The database is created and closed, then DolomitiActivity is built through create, start and
	 * resume; idle() lets queued work run, so tests start from a settled screen.
	 */
	static ActivityController<DolomitiActivity> avviaController() throws Exception {
		SQLiteDatabase db = dbBase();
		db.close();
		ActivityController<DolomitiActivity> avvio = Robolectric.buildActivity(DolomitiActivity.class).setup();
		idle();
		return avvio;
	}

	@Test
	public void dopoTreSecondiInBackgroundMostraLoSponsor() throws Exception {
		ActivityController<DolomitiActivity> avvio = avviaController();
		DolomitiActivity dolomiti = avvio.get();
		dolomiti.findViewById(R.id.btnZoldo).performClick();
		ActivityController<AreaActivity> area = Robolectric.buildActivity(AreaActivity.class,
				shadowOf(dolomiti).getNextStartedActivity()).setup();
		// Stopping only the first activity leaves AreaActivity started, so the app is not yet in
		// background; stopping it too sets the flag and removes the GPS listeners.
		avvio.pause().stop();
		assertFalse(DLProp.isInBackground());
		area.pause().stop();
		assertTrue(DLProp.isInBackground());
		LocationManager gps = (LocationManager) contesto().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());

		// A last popup time of 0 makes the gap since then far longer than 3 s, so the restart must
		// open the splash.
		imposta("lastTimeSplashPopup", 0L);
		area.restart();
		assertFalse(shadowOf(gps).getLocationUpdateListeners().isEmpty());
		SplashScreenActivity splash = apri(area.get(), SplashScreenActivity.class);
		assertFalse(DLProp.isInBackground());
		// At 2400 ms the splash is still open, and 200 ms later it is finishing, so its delay lies
		// between 2.4 and 2.6 s; a shorter or longer delay fails one of the two asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void entroTreSecondiNienteSponsorMaControlloAggiornamento() throws Exception {
		final ActivityController<DolomitiActivity> avvio = avviaController();
		avvio.pause().stop();
		// The update endpoint answers with AggiornamentoTest.RISPOSTA filled with "true".
		servi("/aggiornamento/3/xml", String.format(AggiornamentoTest.RISPOSTA, "true"));
		// Stamping the popup time now keeps the restart inside the 3 s window, so no activity is
		// started.
		DLProp.setLastTimeSplashPopup();
		avvio.restart();
		assertNull(shadowOf(avvio.get()).peekNextStartedActivity());
		assertFalse(DLProp.isInBackground());
		assertEquals(2, DLProp.getCountActivities().intValue());
		// The dialog comes from a background check, so the test waits until one exists and then
		// checks that it is the update notice.
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals(contesto().getString(R.string.updateDBAvailable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
