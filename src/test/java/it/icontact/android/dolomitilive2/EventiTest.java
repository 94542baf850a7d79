/*
 * Serves RSS feeds on the test server and opens them through the area's FEED section, then checks
 * the lists, the order and the images the feed pages show. attesa finds the download's progress
 * dialog and attendiFeed waits for it to close; the trattieni latch holds the answer so a test can
 * look at the page before the feed arrives. The last test covers a feed that is not served and the
 * same tap without network.
 */
package it.icontact.android.dolomitilive2;

import static it.icontact.android.dolomitilive2.Ambiente.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.EventoFeed;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Events and the rules of the feed: first image, newest first, unreadable feed, no network. */
@RunWith(RobolectricTestRunner.class)
public class EventiTest extends Ambiente {

	/** In the feed's order: 1, 10 and 5 July; newest first gives Concerto, Mostra, Sagra. */
	static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Eventi</title>"
			+ "<link>" + BASE + "</link><description>Eventi</description>"
			+ voce("Sagra", "Mon, 01 Jul 2024 10:00:00 GMT", "<p>Festa <img class='f' src='" + BASE + "/foto/sagra.png'> <img src=\"" + BASE + "/foto/altra.png\"></p>")
			+ voce("Concerto", "Wed, 10 Jul 2024 21:00:00 GMT", "<img alt=\"c\" src = \"" + BASE + "/foto/concerto.png\"/> Banda")
			+ voce("Mostra", "Fri, 05 Jul 2024 09:00:00 GMT", "<p>Senza immagine</p>")
			+ "</channel></rss>";

	/**
	 * The description sits in CDATA, so its img tags reach the app as text and not as XML
	 * elements.
	 */
	static String voce(String titolo, String data, String descrizione) {
		return "<item><title>" + titolo + "</title><link>" + BASE + "/eventi/" + titolo + "</link><description><![CDATA["
				+ descrizione + "]]></description><pubDate>" + data + "</pubDate></item>";
	}

	static EventoFeed evento(EventiFeed2Activity feed, int riga) {
		// getItemAtPosition returns the adapter's EventoFeed, so the fields are read without
		// building rows.
		return (EventoFeed) ((ListView) feed.findViewById(R.id.eventifeed2_listView)).getItemAtPosition(riga);
	}

	/** The progress dialog of the feed download. */
	static ProgressDialog attesa() {
		List<Dialog> dialoghi = ShadowDialog.getShownDialogs();
		// Searches from the most recently shown dialog backwards, so the current download's dialog
		// is the one found.
		for (int i = dialoghi.size() - 1; ; i--) {
			if (dialoghi.get(i) instanceof ProgressDialog) {
				return (ProgressDialog) dialoghi.get(i);
			}
		}
	}

	/** Waits until the feed download has ended and its dialog is gone. */
	static void attendiFeed() throws Exception {
		// Taken before waiting, so the wait follows this download's dialog.
		final Dialog attesa = attesa();
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return !attesa.isShowing();
			}
		});
	}

	static EventiFeed2Activity apriFeed(Activity da) throws Exception {
		EventiFeed2Activity feed = apri(da, EventiFeed2Activity.class);
		attendiFeed();
		return feed;
	}

	@Test
	public void categorieFeedEdEvento() throws Exception {
		SQLiteDatabase db = dbBase();
		// A second category in section 104 makes the FEED row open the category list instead of
		// the feed.
		riga(db, "categoria_feed", "id", 502, "nome", "Concerti", "id_area_menu", 104, "visibile", "true", "ordine", 1);
		riga(db, "feed", "id", 4002, "titolo", "Concerti", "url", BASE + "/feed/concerti.xml", "visibile", "true", "id_categoria_feed", 502);
		servi("/feed/eventi.xml", FEED);
		AreaActivity area = zoldo(db);
		// Row 4 is the FEED section: weather, LUOGHI, PERCORSI, INFO, FEED.
		tocca((ListView) area.findViewById(R.id.area_listView), 4);

		EventiFeedActivity categorie = apri(area, EventiFeedActivity.class);
		assertEquals("Sezione FEED", ((TextView) categorie.findViewById(R.id.eventi_text)).getText().toString());
		ListView lista = (ListView) categorie.findViewById(R.id.eventi_listView);
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("Concerti", ((TextView) lista.getAdapter().getView(1, null, lista).findViewById(R.id.eventi_cat_name)).getText().toString());
		tocca(lista, 0);

		// a slow feed: the page is up behind its dialog while the feed is on its way
		trattieni = new CountDownLatch(1);
		// The latch is set before opening, so the request blocks until countDown and the list has
		// no adapter yet.
		EventiFeed2Activity feed = apri(categorie, EventiFeed2Activity.class);
		assertEquals("Eventi", ((TextView) feed.findViewById(R.id.eventifeed2_text)).getText().toString());
		ListView eventi = (ListView) feed.findViewById(R.id.eventifeed2_listView);
		assertNull(eventi.getAdapter());
		assertTrue(attesa().isShowing());
		trattieni.countDown();
		attendiFeed();
		// 3 items, with Concerto first although the feed lists it second.
		assertEquals(3, eventi.getAdapter().getCount());
		TextView titolo = (TextView) eventi.getAdapter().getView(0, null, eventi).findViewById(R.id.eventifeed2_cat_name);
		assertEquals("Concerto", titolo.getText().toString());
		assertEquals("Mostra", evento(feed, 1).getTitolo());
		assertEquals("Sagra", evento(feed, 2).getTitolo());
		// Row 1 is Mostra after sorting, so the event page must show Mostra and not the feed's
		// second item, Concerto.
		tocca(eventi, 1);

		EventoFeedActivity pagina = apri(feed, EventoFeedActivity.class);
		assertEquals("Mostra", ((TextView) pagina.findViewById(R.id.evento_title)).getText().toString());
	}

	/**
	 * One category: the area opens the feed list itself. The first image, in either quotes, per
	 * item; items of the same date keep the feed's order.
	 */
	@Test
	public void primaImmagineEPiuRecentiPrima() throws Exception {
		// Mercato has Concerto's date and comes later in the feed, so it must sit right after
		// Concerto, at row 1.
		servi("/feed/eventi.xml", FEED.replace("</channel>", voce("Mercato", "Wed, 10 Jul 2024 21:00:00 GMT", "Piazza") + "</channel>"));
		AreaActivity area = zoldo(dbBase());
		tocca((ListView) area.findViewById(R.id.area_listView), 4);
		EventiFeed2Activity feed = apriFeed(area);
		// Concerto's img has alt before src and spaces around the equals sign, and still gives its
		// URL.
		assertEquals(BASE + "/foto/concerto.png", evento(feed, 0).getImagePath());
		assertEquals("Mercato", evento(feed, 1).getTitolo());
		// Row 2 is Mostra, whose description has no img, so no path.
		assertNull(evento(feed, 2).getImagePath());
		assertEquals("Sagra", evento(feed, 3).getTitolo());
		// Sagra has two images, the first in single quotes; only the first, sagra.png, is kept.
		assertEquals(BASE + "/foto/sagra.png", evento(feed, 3).getImagePath());
	}

	@Test
	public void feedIlleggibileESenzaRete() throws Exception {
		// eventi.xml is not served in this test, so the download gets a 404 and the error dialog
		// follows.
		AreaActivity area = zoldo(dbBase());
		ListView sezioni = (ListView) area.findViewById(R.id.area_listView);
		tocca(sezioni, 4);
		EventiFeed2Activity feed = apriFeed(area);
		AlertDialog errore = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(contesto().getString(R.string.downloadUpdateError), shadowOf(errore).getMessage().toString());
		// The neutral button of the error dialog must close the feed page.
		errore.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(feed.isFinishing());

		// Offline the page still opens, but with a toast and no list.
		senzaRete();
		tocca(sezioni, 4);
		EventiFeed2Activity offline = apri(area, EventiFeed2Activity.class);
		assertEquals(contesto().getString(R.string.noNetworkAvailable), ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) offline.findViewById(R.id.eventifeed2_listView)).getAdapter());
	}
}
