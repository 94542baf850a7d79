/*
 * Tests the weather screen against a stub server that returns files from stubs/server/www at their
 * own path. The screen builds one pager page per time slot from a bulletin XML and a meteogram
 * plist. Each page is a list of seven items that ends with the forecast. The tests also cover the
 * error toast, falling back to saved data when downloads fail, and rotation while the download is
 * held by the trattieni latch and after it. They cover a missing network too. Because the download
 * runs in the background, each test waits with attendi for an adapter or a toast.
 */
package it.icontact.android.dolomitilive2;

import static it.icontact.android.dolomitilive2.Ambiente.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import it.icontact.android.R;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The weather pages from the bulletin and the meteograms, the saved-data fallback, no network. */
@RunWith(RobolectricTestRunner.class)
public class MeteoTest extends Ambiente {

	/**
	 * Paths on the stub server, which are also the keys its responses are registered under.
	 */
	static final String XML = "/meteo/bollettino.xml", PLIST = "/meteo/meteogrammi.plist";

	private static void serviFile(String percorso) throws Exception {
		// Read relative to the working directory, so the tests must run from the project root.
		servi(percorso, Files.readAllBytes(Paths.get("stubs/server/www" + percorso)));
	}

	/** Taps the weather row (row 0) and waits until the pages or the toast are there. */
	private static MeteoActivity meteo(AreaActivity area) throws Exception {
		tocca((ListView) area.findViewById(R.id.area_listView), 0);
		// Cleared first so a toast left by an earlier screen does not end the wait at once.
		ShadowToast.reset();
		final MeteoActivity meteo = apri(area, MeteoActivity.class);
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return pager(meteo).getAdapter() != null || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// Once the wait is over, the progress dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return meteo;
	}

	private static ViewPager pager(MeteoActivity meteo) {
		return (ViewPager) meteo.findViewById(R.id.meteo_pager);
	}

	/** The text of view `id` in item `posizione` of page `pagina`. */
	private static String testo(MeteoActivity meteo, int pagina, int posizione, int id) {
		// The activity's fragments are indexed by page, and each page's list holds exactly seven
		// items.
		ListView lista = (ListView) meteo.fragments.get(pagina).getView().findViewById(R.id.meteo_meteogram_items);
		assertEquals(7, lista.getCount());
		// getView with a null convertView builds a fresh row, so rows that are off screen can be
		// read as well.
		return ((TextView) lista.getAdapter().getView(posizione, null, lista).findViewById(id)).getText().toString();
	}

	@Test
	public void paginePerSlotConRigheEPrevisione() throws Exception {
		serviFile(XML);
		serviFile(PLIST);
		MeteoActivity zoldo = meteo(area(dbBase(), R.id.btnZoldo));
		assertEquals(4, pager(zoldo).getAdapter().getCount());
		assertEquals("Periodo", testo(zoldo, 0, 0, R.id.meteo_row_name));
		// Item 3 holds the temperature: 8 °C here, and 11 °C for Alpago's zone below.
		assertEquals("8 °C", testo(zoldo, 0, 3, R.id.meteo_row_value));
		assertEquals("Oggi pomeriggio", testo(zoldo, 0, 6, R.id.meteo_forecast_title));
		// On page 1 both the Periodo row and the forecast name the next slot.
		assertEquals("Domani mattina", testo(zoldo, 1, 0, R.id.meteo_row_value));
		assertEquals("Domani mattina", testo(zoldo, 1, 6, R.id.meteo_forecast_title));
		assertEquals("Nuvolosità in aumento da ovest, con velature in quota. Non sono previste precipitazioni.",
				testo(zoldo, 1, 6, R.id.meteo_forecast_text));

		// the other areas get zone 3
		MeteoActivity alpago = meteo(area(dbBase(), R.id.btnAlpago));
		assertEquals("11 °C", testo(alpago, 0, 3, R.id.meteo_row_value));
	}

	@Test
	public void senzaFileIlToastPoiIDatiSalvati() throws Exception {
		// no meteograms on the server and none saved: the error toast, no pages
		serviFile(XML);
		AreaActivity area = area(dbBase(), R.id.btnZoldo);
		MeteoActivity primo = meteo(area);
		// Only the bulletin is served, so the meteograms fail and nothing has been saved. The
		// result is the error toast and no adapter.
		assertEquals(contesto().getString(R.string.meteo_error), ShadowToast.getTextOfLatestToast());
		assertNull(pager(primo).getAdapter());

		// a good load: not up to date yet, so both files are downloaded again
		serviFile(PLIST);
		assertEquals(4, pager(meteo(area)).getAdapter().getCount());

		// three hours later the meteograms are gone (404) and the bulletin is corrupt: the saved data
		contesto().getSharedPreferences("arpav", 0).edit().putLong("lastSave", System.currentTimeMillis() - 4 * 3600000L).commit();
		// Reflection on Ambiente's private static response map. Removing the plist key leaves that
		// path unanswered.
		Field f = Ambiente.class.getDeclaredField("risposte");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).remove(PLIST);
		// A truncated XML body that cannot be parsed.
		servi(XML, "<bollettini><bollettino id=");
		MeteoActivity salvato = meteo(area);
		assertEquals(4, pager(salvato).getAdapter().getCount());
		assertEquals("8 °C", testo(salvato, 0, 3, R.id.meteo_row_value));
		assertEquals("Oggi pomeriggio", testo(salvato, 0, 6, R.id.meteo_forecast_title));
	}

	/** Turning the screen while the data downloads, then with the pages shown. */
	@Test
	public void rotazioneDuranteEDopoIlDownload() throws Exception {
		serviFile(XML);
		serviFile(PLIST);
		AreaActivity area = area(dbBase(), R.id.btnZoldo);
		tocca((ListView) area.findViewById(R.id.area_listView), 0);
		// The latch is set before the screen starts, so the download is held until countDown
		// below.
		trattieni = new CountDownLatch(1);
		// Built through a controller from the started Intent instead of apri, so the same screen
		// can be recreated.
		final ActivityController<MeteoActivity> schermo = Robolectric.buildActivity(MeteoActivity.class, shadowOf(area).getNextStartedActivity()).setup();
		MeteoActivity prima = schermo.get();
		Dialog attesa = ShadowDialog.getLatestDialog();
		// Recreated while the download is still held.
		schermo.recreate();
		// the old screen leaves no dialog, and its download does not reach it
		assertFalse(attesa.isShowing());
		trattieni.countDown();
		Callable<Boolean> pagine = new Callable<Boolean>() {
			public Boolean call() {
				return pager(schermo.get()).getAdapter() != null;
			}
		};
		attendi(pagine);
		// The first instance never gets an adapter.
		assertNull(pager(prima).getAdapter());

		// the pages are restored, and loaded again
		schermo.recreate();
		attendi(pagine);
		// After the second recreation there are four pages again.
		assertEquals(4, pager(schermo.get()).getAdapter().getCount());
	}

	@Test
	public void senzaReteSoloIlToast() throws Exception {
		AreaActivity area = area(dbBase(), R.id.btnZoldo);
		// The network is cut before the tap, so the area screen shows the toast and starts no
		// weather screen.
		senzaRete();
		tocca((ListView) area.findViewById(R.id.area_listView), 0);
		assertEquals(contesto().getString(R.string.noNetworkAvailable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(area).getNextStartedActivity());
	}
}
