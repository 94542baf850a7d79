/*
 * Base class and static toolbox for the Robolectric tests. Before each test prepara clears
 * DLProp's static fields by reflection and the image loader, then starts an HTTP server whose
 * answers come from the map that servi fills; after each test chiudi stops it and closes the app's
 * database. Tests build the content database with creaDb and riga, or dbBase for the common rows,
 * pass it to avvia, which closes it before the app opens the file, and move between screens with
 * apri, tocca and the attendi waits. trattieni and interrompi let a test delay or cut an answer.
 */
package it.icontact.android.dolomitilive2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.util.DLProp;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the HTTP server on 127.0.0.1:8765 that strings.xml points at, the content database
 * built from the stand-in's schema with rows the test writes, and the app's static state reset
 * before each test of the classes that extend it.
 */
public class Ambiente {

	/**
	 * The host and port prepara binds; rows and feeds embed it in their URLs, so images and feeds
	 * reach this server.
	 */
	public static final String BASE = "http://127.0.0.1:8765";
	/**
	 * One server per test, stopped in chiudi before the next test binds the same port.
	 */
	private static HttpServer server;
	/**
	 * Path to body; a ConcurrentHashMap, because the server's dispatcher thread reads it while the
	 * test thread writes.
	 */
	private static final Map<String, byte[]> risposte = new ConcurrentHashMap<String, byte[]>();
	/** While set, the server holds each answer until it counts down (at most 5 s). */
	public static CountDownLatch trattieni;
	/** The path whose answer breaks off halfway. */
	public static String interrompi;

	@Before
	public void setUp() throws Exception {
		prepara();
	}

	@After
	public void tearDown() {
		chiudi();
	}

	/** Resets DLProp and the image loader, then starts the server. */
	public static void prepara() throws Exception {
		// Static fields keep their values across tests in the same class loader, so each is nulled
		// and the app builds its singletons again from this test's database.
		for (String nome : new String[] { "instance", "dbQueryManager", "location", "meteograms", "bulletins" }) {
			imposta(nome, null);
		}
		// The counters go back to their start values; for primitive fields Field.set unboxes the
		// Integer and Boolean.
		imposta("countActivities", 0);
		imposta("wasInBackground", false);
		// Destroyed only when initialised, so the app configures the loader again in this test.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		// Answers, latch and cut path from the previous test are dropped, so each test serves only
		// what it sets.
		risposte.clear();
		trattieni = null;
		interrompi = null;
		// Backlog 0 lets the system choose; if the port is still held, create throws and the test
		// fails at setUp.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange scambio) throws java.io.IOException {
				try {
					// Whether the latch counts down or 5 s pass, the answer follows; the test
					// thread releases it with countDown.
					if (trattieni != null) {
						trattieni.await(5, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
				}
				String percorso = scambio.getRequestURI().getPath();
				byte[] corpo = risposte.get(percorso);
				// Unserved .png paths fall back to the app's icon, so image rows need no servi of
				// their own.
				if (corpo == null && percorso.endsWith(".png")) {
					corpo = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
				}
				boolean tagliato = percorso.equals(interrompi);
				// -1 sends no body with the 404; 0 makes HttpServer use chunked encoding for a cut
				// answer, so the client has no length to check against.
				scambio.sendResponseHeaders(corpo == null ? 404 : 200, corpo == null ? -1 : tagliato ? 0 : corpo.length);
				if (corpo != null) {
					OutputStream out = scambio.getResponseBody();
					// Example: a 1000-byte body on the interrompi path writes 500 bytes, then
					// throws, so the exchange ends without the rest and without close.
					out.write(corpo, 0, tagliato ? corpo.length / 2 : corpo.length);
					if (tagliato) {
						out.flush();
						throw new java.io.IOException("connessione interrotta");
					}
					out.close();
				}
				scambio.close();
			}
		});
		server.start();
	}

	/** Stops the server and closes the database. */
	public static void chiudi() {
		// Delay 0 stops at once, freeing 8765 for the next test.
		server.stop(0);
		// The manager is null when the test never started the app.
		if (DLProp.getDbQueryManager() != null) {
			DLProp.getDbQueryManager().closeDB();
		}
	}

	public static void imposta(String campo, Object valore) throws Exception {
		// A name DLProp doesn't declare throws NoSuchFieldException, so renaming one of these
		// fields fails every test at setUp.
		Field f = DLProp.class.getDeclaredField(campo);
		// Lets set reach fields that are not public.
		f.setAccessible(true);
		f.set(null, valore);
	}

	public static void servi(String percorso, byte[] corpo) {
		risposte.put(percorso, corpo);
	}

	public static void servi(String percorso, String testo) {
		servi(percorso, testo.getBytes(StandardCharsets.UTF_8));
	}

	public static Context contesto() {
		return RuntimeEnvironment.getApplication();
	}

	/** The database file the app looks for: dolomitilive_<language>.sqlite in its external files. */
	public static File fileDb() {
		// Must match the name the app builds from Utils.getDeviceLanguage, which also reads
		// Locale.getDefault; language "it" gives dolomitilive_it.sqlite.
		return new File(contesto().getExternalFilesDir(null), "dolomitilive_" + java.util.Locale.getDefault().getLanguage() + ".sqlite");
	}

	/** A new database at that path, with the tables of stubs/server/schema.sql. */
	public static SQLiteDatabase creaDb(File file) throws Exception {
		// Deleted first, so tables and rows of an earlier test don't carry over into
		// openOrCreateDatabase.
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		String schema = new String(Files.readAllBytes(Paths.get("stubs/server/schema.sql")), StandardCharsets.UTF_8);
		// Comments are removed before splitting on semicolons, so a semicolon inside a -- comment
		// doesn't cut a statement in two.
		for (String istruzione : schema.replaceAll("--[^\n]*", "").split(";")) {
			// Blank pieces, such as the one after the last semicolon, are skipped because execSQL
			// needs a statement.
			if (istruzione.trim().length() > 0) {
				db.execSQL(istruzione);
			}
		}
		return db;
	}

	/** Inserts one row: column, value, column, value... */
	public static void riga(SQLiteDatabase db, String tabella, Object... colonne) {
		ContentValues cv = new ContentValues();
		// Arguments come in pairs: even index the column name, odd index its value; an odd count
		// throws on the last name.
		for (int i = 0; i < colonne.length; i += 2) {
			Object v = colonne[i + 1];
			// byte[] goes in as a blob, as for percorso.kml; a null value leaves the column out so
			// it takes its default; anything else goes in as its toString, e.g. 46.37 as "46.37".
			if (v instanceof byte[]) {
				cv.put((String) colonne[i], (byte[]) v);
			} else if (v != null) {
				cv.put((String) colonne[i], v.toString());
			}
		}
		// insertOrThrow makes a bad row, such as a wrong column or a broken constraint, fail the
		// test at once.
		db.insertOrThrow(tabella, null, cv);
	}

	/**
	 * One track of three points and two points of interest; the first point's description holds an
	 * image on this server, the second only text.
	 */
	public static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
			+ "<Placemark><name>Traccia</name><LineString><coordinates>12.18,46.37,0 12.19,46.38,0 12.20,46.39,0</coordinates></LineString></Placemark>"
			+ "<Placemark><name>Forcella</name><description><![CDATA[Sella <img src=\"" + BASE + "/foto/forcella.png\">]]></description>"
			+ "<Point><coordinates>12.19,46.38,0</coordinates></Point></Placemark>"
			+ "<Placemark><name>Lago</name><description>Senza foto</description><Point><coordinates>12.20,46.39,0</coordinates></Point></Placemark>"
			+ "</Document></kml>";

	/**
	 * Rows most tests need: Zoldo (4568) with its sections 101 LUOGHI (categories 201 and 202), 102
	 * PERCORSI (category 301), 103 INFO (categories 401 and 402), 104 FEED (category 501) and 105
	 * MAPPA; Alpago (8198) with ordine 1.
	 */
	public static void datiBase(SQLiteDatabase db) {
		// Version 3 is the number the update check puts in its path in AggiornamentoTest.
		riga(db, "app_prop", "key", "versione", "value", "3");
		riga(db, "area", "id", 4568, "nome", "Val di Zoldo", "img", "zoldo.png", "ordine", 0);
		riga(db, "area", "id", 8198, "nome", "Alpago", "img", "alpago.png", "ordine", 1);
		String[] tipi = { "LUOGHI", "PERCORSI", "INFO", "FEED", "MAPPA" };
		for (int i = 0; i < tipi.length; i++) {
			// Colors run #2E8B50 to #2E8B54 and ordine 1 to 5 with the index, which AreaTest
			// checks row by row.
			riga(db, "area_menu", "id", 101 + i, "id_area", 4568, "tipo", tipi[i], "colore", "#2E8B5" + i, "nome", "Sezione " + tipi[i], "ordine", i + 1);
		}
		riga(db, "categoria_luogo", "id", 201, "nome", "Alberghi", "id_area_menu", 101, "visibile", "true", "icona_mappa", "icone/albergo.png");
		riga(db, "categoria_luogo", "id", 202, "nome", "Rifugi", "id_area_menu", 101, "visibile", "true", "icona_mappa", "icone/rifugio.png");
		riga(db, "luogo", "id", 1001, "nome", "Hotel Pelmo", "comune", "Zoldo", "indirizzo", "Via Roma 1", "telefono", "0437 1", "email", "a@b.example",
				"sito", "http://pelmo.example", "lat", 46.37, "lng", 12.18, "descrizione", "<b>Albergo</b>", "visibile", "true", "id_categoria_luogo", 201);
		riga(db, "luogo", "id", 1002, "nome", "Albergo Civetta", "comune", "Zoldo", "indirizzo", "", "lat", 46.0, "lng", 12.0,
				"descrizione", "Lontano", "visibile", "true", "id_categoria_luogo", 201);
		riga(db, "luogo", "id", 1003, "nome", "Garni Senza Mappa", "comune", "Zoldo", "indirizzo", "", "lat", 0, "lng", 0,
				"descrizione", "Nessuna coordinata", "visibile", "true", "id_categoria_luogo", 201);
		riga(db, "luogo", "id", 1005, "nome", "Rifugio Coldai", "comune", "Alleghe", "indirizzo", "Coldai", "lat", 46.39, "lng", 12.20,
				"descrizione", "Rifugio", "visibile", "true", "id_categoria_luogo", 202);
		riga(db, "luogo_foto", "id_luogo", 1001, "foto", BASE + "/foto/pelmo1.png", "thumb", BASE + "/foto/pelmo1_thumb.png");
		riga(db, "luogo_foto", "id_luogo", 1001, "foto", BASE + "/foto/pelmo2.png", "thumb", BASE + "/foto/pelmo2_thumb.png");
		riga(db, "contenuto_sezioni", "id", 1001, "titolo", "Servizi", "descrizione", "Parcheggio", "ordine", 1);
		riga(db, "categoria_percorso", "id", 301, "nome", "Sentieri", "id_area_menu", 102, "visibile", "true");
		riga(db, "percorso", "id", 2001, "nome", "Anello del Pelmo", "lunghezza", 12, "durata", 360, "lat", 46.37, "lng", 12.18, "descrizione", "Giro",
				"kml", KML.getBytes(StandardCharsets.UTF_8), "id_area_menu", 102, "id_categoria_percorso", 301);
		riga(db, "percorso", "id", 2002, "nome", "Sentiero Ignoto", "lunghezza", 0, "durata", 90, "lat", 0, "lng", 0, "descrizione", "",
				"id_area_menu", 102, "id_categoria_percorso", 301);
		riga(db, "percorso", "id", 2003, "nome", "Val Pramper", "lunghezza", 5, "durata", 0, "lat", 46.0, "lng", 12.0, "descrizione", "Valle",
				"id_area_menu", 102, "id_categoria_percorso", 301);
		// The route photos keep a relative thumb, while the place photos use full URLs on this
		// server.
		riga(db, "percorso_foto", "id_percorso", 2001, "foto", BASE + "/foto/anello1.png", "thumb", "percorsi/anello1.png");
		riga(db, "percorso_foto", "id_percorso", 2001, "foto", BASE + "/foto/anello2.png", "thumb", "percorsi/anello2.png");
		riga(db, "percorso_luogo", "id_percorso", 2001, "id_luogo", 1001);
		riga(db, "percorso_luogo", "id_percorso", 2001, "id_luogo", 1005);
		riga(db, "categoria_info", "id", 401, "nome", "Numeri utili", "id_area_menu", 103, "visibile", "true");
		riga(db, "categoria_info", "id", 402, "nome", "Trasporti", "id_area_menu", 103, "visibile", "true");
		riga(db, "info", "id", 3001, "id_categoria_info", 401, "titolo", "Soccorso alpino", "contenuto", "<p>Chiamare il 118</p>", "visibile", "true");
		riga(db, "info", "id", 3002, "id_categoria_info", 402, "titolo", "Autobus", "contenuto", "<p>Orari: città 100% #2</p>", "visibile", "true");
		riga(db, "categoria_feed", "id", 501, "nome", "Eventi", "id_area_menu", 104, "visibile", "true");
		// Nothing serves this URL unless a test calls servi, so by default the feed gets a 404.
		riga(db, "feed", "id", 4001, "titolo", "Eventi Zoldo", "url", BASE + "/feed/eventi.xml", "visibile", "true", "id_categoria_feed", 501);
	}

	/** A database at the app's path with the base rows. */
	public static SQLiteDatabase dbBase() throws Exception {
		// Written straight at the path the app opens, unlike the cache copy in contenuti.
		SQLiteDatabase db = creaDb(fileDb());
		datiBase(db);
		return db;
	}

	/** Starts the app on the database and taps the area button, as a user does. */
	public static AreaActivity area(SQLiteDatabase db, int bottone) {
		DolomitiActivity dolomiti = avvia(db);
		// performClick runs the click handler at once; apri then takes the Intent it started.
		dolomiti.findViewById(bottone).performClick();
		return apri(dolomiti, AreaActivity.class);
	}

	public static AreaActivity zoldo(SQLiteDatabase db) {
		return area(db, R.id.btnZoldo);
	}

	/** Taps the row at the position of the list, as a user does. */
	public static void tocca(ListView lista, int riga) {
		// getView builds a fresh row for the click, as a list that has not been laid out has no
		// child at that position; idle then runs what the click posted.
		lista.performItemClick(lista.getAdapter().getView(riga, null, lista), riga, lista.getAdapter().getItemId(riga));
		idle();
	}

	public static void tocca(Activity activity, int lista, int riga) {
		tocca((ListView) activity.findViewById(lista), riga);
	}

	/** Closes the database the test wrote (null: none) and starts DolomitiActivity. */
	public static DolomitiActivity avvia(SQLiteDatabase db) {
		if (db != null) {
			// Closed first, so the app opens a file the test no longer holds open for writing.
			db.close();
		}
		// setup runs create, start, resume and the rest of the visible life cycle.
		DolomitiActivity dolomiti = Robolectric.buildActivity(DolomitiActivity.class).setup().get();
		idle();
		return dolomiti;
	}

	public static DolomitiActivity avvia() throws Exception {
		return avvia(dbBase());
	}

	/** Builds the activity that `da` started last, with the Intent the app made. */
	public static <T extends Activity> T apri(Activity da, Class<T> classe) {
		// getNextStartedActivity takes the Intent off the queue, so each call sees the next one.
		Intent intent = shadowOf(da).getNextStartedActivity();
		assertNotNull("nessuna activity avviata", intent);
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		// Built with the app's own Intent, so its extras reach the new activity unchanged.
		T activity = Robolectric.buildActivity(classe, intent).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		// Runs the tasks queued on the main looper; background threads go on meanwhile.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background tasks and the main looper run until the condition holds (at most 20 s). */
	public static void attendi(Callable<Boolean> condizione) throws Exception {
		// 400 rounds with a 50 ms sleep make the 20 s limit; idle runs before each check so
		// results posted to the main looper count.
		for (int i = 0; i < 400; i++) {
			idle();
			if (condizione.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condizione non raggiunta");
	}

	/** Lets background tasks run until the activity has started another one. */
	public static void attendiAvvio(final Activity da) throws Exception {
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the Intent queued for apri to take afterwards.
				return shadowOf(da).peekNextStartedActivity() != null;
			}
		});
	}

	public static void senzaRete() {
		ConnectivityManager cm = (ConnectivityManager) contesto().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what Utils.isInternetAvailable reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
