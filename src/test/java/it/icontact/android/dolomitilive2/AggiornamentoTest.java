/*
 * Drives the app's update flow against the local HTTP server of Ambiente, which answers the update
 * check for version 3 or 4 and serves a content zip built here. Each test starts DolomitiActivity,
 * lets its background tasks end with attendiTask, then answers the dialog and checks the database
 * version and the files left behind. The last test also plants a broken zip and corrupts one entry
 * of the download to cover the failure paths.
 */
package it.icontact.android.dolomitilive2;

import static it.icontact.android.dolomitilive2.Ambiente.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.xml.XmlUpdateParser;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check, its answer and the extraction of the new content. */
@RunWith(RobolectricTestRunner.class)
public class AggiornamentoTest extends Ambiente {

	/**
	 * The %s takes "true" or "false"; the file name matches the /contenuti path the tests serve.
	 */
	static final String RISPOSTA = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><aggiornamento><aggiornabile>%s</aggiornabile>"
			+ "<file>dolomitilive.zip</file></aggiornamento>";

	/** The content zip with a database at version 4 and the other entries given. */
	static byte[] contenuti(String... altre) throws Exception {
		// Built in the cache folder; only its bytes go into the zip, under the app's database file
		// name, and the tests then read version 4 from the app's database.
		File costruito = new File(contesto().getCacheDir(), "nuovo.sqlite");
		SQLiteDatabase db = creaDb(costruito);
		riga(db, "app_prop", "key", "versione", "value", "4");
		db.close();
		String[] nomi = new String[altre.length + 1];
		byte[][] dati = new byte[nomi.length][];
		nomi[0] = fileDb().getName();
		dati[0] = Files.readAllBytes(costruito.toPath());
		// Index 0 is always the database; each extra entry gets a single byte of data.
		for (int i = 0; i < altre.length; i++) {
			nomi[i + 1] = altre[i];
			dati[i + 1] = new byte[] { 1 };
		}
		return PrimoAvvioTest.zip(nomi, dati);
	}

	/** Waits until the AsyncTasks started so far have ended and their results reached the main looper. */
	static void attendiTask() throws Exception {
		final AtomicBoolean fatto = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one after another, so this marker runs only after the
		// tasks queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				fatto.set(true);
			}
		});
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return fatto.get();
			}
		});
		idle();
	}

	/** Answers Yes to the update dialog and waits for the app to start again on the new content. */
	static void aggiorna(DolomitiActivity dolomiti) throws Exception {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(contesto().getString(R.string.updateDBAvailable), shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// attendiAvvio waits for the Intent that starts the app again; apri checks it names
		// DolomitiActivity and builds it, so later queries see the new database.
		attendiAvvio(dolomiti);
		apri(dolomiti, DolomitiActivity.class);
	}

	@Test
	public void versioneNuovaMostraDialogoESiAggiorna() throws Exception {
		SQLiteDatabase db = dbBase();
		// The path carries version 3, the value datiBase writes into app_prop.
		servi("/aggiornamento/3/xml", String.format(RISPOSTA, "true"));
		servi("/contenuti/dolomitilive.zip", contenuti());
		DolomitiActivity dolomiti = avvia(db);
		attendiTask();

		aggiorna(dolomiti);
		assertEquals("4", DLProp.getDbQueryManager().getDBVersion());
		// new.zip sits in the database folder and must be gone once the update has succeeded.
		assertFalse(new File(fileDb().getParentFile(), "new.zip").exists());
	}

	@Test
	public void rispostaIlleggibileOFalsaNessunDialogo() throws Exception {
		SQLiteDatabase db = dbBase();
		// Nothing is served yet, so the check gets a 404 and no dialog may appear.
		avvia(db);
		attendiTask();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		servi("/aggiornamento/3/xml", String.format(RISPOSTA, "false"));
		// null: the database of the first start stays as it is and only the served answer changes.
		avvia(null);
		attendiTask();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Parses the same answer directly: the flag is false while the file name is still read.
		XmlUpdateParser risposta = new XmlUpdateParser(new URL(BASE + "/aggiornamento/3/xml"));
		assertFalse(risposta.getCanBeUpdated());
		assertEquals("dolomitilive.zip", risposta.getDownloadFilename());
	}

	/**
	 * A corrupt new.zip is deleted and downloaded afresh, whose entries outside the folder are
	 * skipped. An entry that breaks while extracting leaves the app as it is, and no zip.
	 */
	@Test
	public void zipCorrottoEliminatoEVociFuoriCartellaIgnorate() throws Exception {
		SQLiteDatabase db = dbBase();
		servi("/aggiornamento/3/xml", String.format(RISPOSTA, "true"));
		servi("/contenuti/dolomitilive.zip", contenuti("../fuori.txt"));
		final File zip = new File(fileDb().getParentFile(), "new.zip");
		// Written before the app starts, so it finds a zip it can't open.
		FileOutputStream out = new FileOutputStream(zip);
		out.write("non uno zip".getBytes());
		out.close();
		DolomitiActivity dolomiti = avvia(db);
		attendiTask();
		aggiorna(dolomiti);
		assertEquals("4", DLProp.getDbQueryManager().getDBVersion());
		// "../fuori.txt" would land one folder above the database; it must not exist there.
		assertFalse(new File(fileDb().getParentFile().getParentFile(), "fuori.txt").exists());

		// After the first update the version is 4, so the next check asks for
		// /aggiornamento/4/xml.
		servi("/aggiornamento/4/xml", String.format(RISPOSTA, "true"));
		byte[] rotto = contenuti("rotto.txt");
		// ISO-8859-1 maps each byte to one char, so the index in the string is the byte offset;
		// the local header comes before the central directory, so the first match is the one in
		// the local header.
		int nome = new String(rotto, StandardCharsets.ISO_8859_1).indexOf("rotto.txt");
		// the first byte of the entry's data, after its name and extra field in the local header
		rotto[nome + 9 + (rotto[nome - 2] & 0xff)] ^= (byte) 0xff;
		servi("/contenuti/dolomitilive.zip", rotto);
		dolomiti = avvia(null);
		attendiTask();
		// Yes on the second update dialog; the two waits also cover tasks queued by a task the
		// first wait saw.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		attendiTask();
		attendiTask();
		// No restart and no zip left: the app stays on the content of version 4.
		assertNull(shadowOf(dolomiti).getNextStartedActivity());
		assertFalse(zip.exists());
	}
}
