/*
 * On a first start DolomitiActivity downloads the content zip, unzips it next to the database file
 * and starts itself again on the new content. The main test builds a real database with datiBase
 * and packs it with a directory entry and an image. It then checks that both files land beside
 * fileDb(), that new.zip is gone, and that the second DolomitiActivity shows the area names. The
 * other tests cover a broken download, which must show downloadUpdateError and leave no new.zip,
 * and a start without network.
 */
package it.icontact.android.dolomitilive2;

import static it.icontact.android.dolomitilive2.Ambiente.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import it.icontact.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first start downloads the content zip, unzips it and starts again on it. */
@RunWith(RobolectricTestRunner.class)
public class PrimoAvvioTest extends Ambiente {

	/**
	 * Builds a zip in memory with its entries in the given order; a null content writes an entry
	 * with no data, which is how "aree/" goes in as a directory. Both arrays need the same length,
	 * or the loop indexes past contenuti.
	 */
	static byte[] zip(String[] nomi, byte[][] contenuti) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (int i = 0; i < nomi.length; i++) {
			zip.putNextEntry(new ZipEntry(nomi[i]));
			if (contenuti[i] != null) {
				zip.write(contenuti[i]);
			}
			zip.closeEntry();
		}
		zip.close();
		return out.toByteArray();
	}

	@Test
	public void scaricaDecomprimeEMostraLeQuattroAree() throws Exception {
		// The database is filled and closed before its bytes are read, so the zip carries a
		// complete file.
		File costruito = new File(contesto().getCacheDir(), "costruito.sqlite");
		SQLiteDatabase db = creaDb(costruito);
		datiBase(db);
		db.close();
		// The database entry uses fileDb()'s name, so after unzipping it sits where the checks
		// below look; the image is a single byte.
		servi("/contenuti/dolomitilive.zip", zip(new String[] { "aree/", fileDb().getName(), "aree/zoldo.png" },
				new byte[][] { null, Files.readAllBytes(costruito.toPath()), new byte[] { 1 } }));

		DolomitiActivity primo = avvia(null);
		attendiAvvio(primo);
		assertTrue(fileDb().exists());
		assertTrue(new File(fileDb().getParentFile(), "aree/zoldo.png").exists());
		// new.zip, the downloaded archive, must be removed once it is unpacked.
		assertFalse(new File(fileDb().getParentFile(), "new.zip").exists());

		DolomitiActivity avvio = apri(primo, DolomitiActivity.class);
		assertEquals("Zoldo", ((Button) avvio.findViewById(R.id.btnZoldo)).getText().toString());
		assertEquals("Alpago", ((Button) avvio.findViewById(R.id.btnAlpago)).getText().toString());
	}

	/** A download that breaks off: the error, and no half zip left to be taken for a whole one. */
	@Test
	public void downloadInterrottoNessunoZip() throws Exception {
		servi("/contenuti/dolomitilive.zip", new byte[64 * 1024]);
		// interrompi names the path whose download is broken off, as this test's javadoc says.
		interrompi = "/contenuti/dolomitilive.zip";
		avvia(null);
		// Waits for the app's background task to end, using AggiornamentoTest.attendiTask, before
		// the dialog is read.
		AggiornamentoTest.attendiTask();
		assertEquals(contesto().getString(R.string.downloadUpdateError),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(new File(fileDb().getParentFile(), "new.zip").exists());
	}

	@Test
	public void senzaReteMostraErrore() throws Exception {
		// The error is read right after avvia(null) with no waiting, so it must be shown during
		// startup itself.
		senzaRete();
		avvia(null);
		assertEquals(contesto().getString(R.string.noNetworkAvailable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
