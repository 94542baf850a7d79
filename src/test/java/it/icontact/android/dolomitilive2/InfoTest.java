/*
 * Walks the Zoldo area's info section from the category list down to a single info page. It checks
 * the section title, each category's name and count, the list of one category, and the HTML the
 * page hands to its WebView. An extra visible info row is inserted before the area opens, so every
 * screen below reads it from the same database. Each screen is opened from the Intent the previous
 * tap started, so the steps must run in this order.
 */
package it.icontact.android.dolomitilive2;

import static it.icontact.android.dolomitilive2.Ambiente.*;
import static it.icontact.android.dolomitilive2.AreaTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import it.icontact.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Info categories with their counts -> the infos of one category -> an info page. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest extends Ambiente {

	@Test
	public void categorieInfoFinoAllaPagina() throws Exception {
		SQLiteDatabase db = dbBase();
		// Inserted before zoldo(db) so the area and every screen opened from it see this row.
		riga(db, "info", "id", 3003, "id_categoria_info", 401, "titolo", "Guardia medica", "contenuto", "x", "visibile", "true");
		AreaActivity area = zoldo(db);
		tocca(area, R.id.area_listView, 3);
		InfosActivity infos = apri(area, InfosActivity.class);
		assertEquals("Sezione INFO", testo(infos, R.id.infos_text));
		assertEquals("Numeri utili", testo(infos, R.id.infos_listView, 0, R.id.infos_cat_name));
		assertEquals("Trasporti", testo(infos, R.id.infos_listView, 1, R.id.infos_cat_name));
		// Counts are compared as strings because the row shows them as text.
		assertEquals("2", testo(infos, R.id.infos_listView, 0, R.id.infos_cat_count));
		assertEquals("1", testo(infos, R.id.infos_listView, 1, R.id.infos_cat_count));

		tocca(infos, R.id.infos_listView, 1);
		Infos2Activity infos2 = apri(infos, Infos2Activity.class);
		assertEquals("Trasporti", testo(infos2, R.id.infos2_text));
		assertEquals("Autobus", testo(infos2, R.id.infos2_listView, 0, R.id.infos2_cat_name));

		tocca(infos2, R.id.infos2_listView, 0);
		InfoActivity info = apri(infos2, InfoActivity.class);
		assertEquals("Autobus", testo(info, R.id.info_title));
		// accents, percent and hash reach the page as they are, in UTF-8
		ShadowWebView.LoadDataWithBaseURL pagina = shadowOf((WebView) info.findViewById(R.id.info_webView)).getLastLoadDataWithBaseURL();
		assertEquals("<p>Orari: città 100% #2</p>", pagina.data);
		// The encoding is checked apart from the data, since the accented letter survives only if
		// the page is declared UTF-8.
		assertEquals("UTF-8", pagina.encoding);
	}
}
