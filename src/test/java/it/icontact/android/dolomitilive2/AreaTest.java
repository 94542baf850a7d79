/*
 * Builds areas from the datiBase rows, opens AreaActivity through the start screen's buttons and
 * checks its list: a weather row first, then the area's sections by ordine with their colors. Each
 * row tap is checked by the activity class it starts and the id or object it passes in the Intent.
 * The second test adds a second area whose sections hold one or two categories, and repeats the
 * weather tap without network.
 */
package it.icontact.android.dolomitilive2;

import static it.icontact.android.dolomitilive2.Ambiente.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Categoria;
import it.icontact.android.dolomitilive2.entities.CategoriaFeed;
import it.icontact.android.dolomitilive2.entities.CategoriaInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The area page, its sections in order after the weather row, and a tap per section type. */
@RunWith(RobolectricTestRunner.class)
public class AreaTest extends Ambiente {

	/** Taps the row and returns the Intent the screen started, checking the screen it opens. */
	static Intent aperta(Activity activity, int lista, int posizione, Class<?> attesa) {
		// tocca clicks and idles; getNextStartedActivity then takes the Intent off the queue, so
		// each tap is checked by itself.
		tocca(activity, lista, posizione);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// A tap that starts nothing leaves intent null and fails here with a NullPointerException.
		assertEquals(attesa.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The text of a view of the list's row at the position. */
	static String testo(Activity activity, int lista, int posizione, int campo) {
		ListView lv = (ListView) activity.findViewById(lista);
		// getView with a null view builds a new row from the adapter, whatever the list's layout.
		return ((TextView) lv.getAdapter().getView(posizione, null, lv).findViewById(campo)).getText().toString();
	}

	static String testo(Activity activity, int campo) {
		return ((TextView) activity.findViewById(campo)).getText().toString();
	}

	static String pkg() {
		// Intent extras use the package name plus a suffix as key, e.g. pkg() + ".idLuoghi".
		return contesto().getPackageName();
	}

	@Test
	public void sezioniInOrdineConIlMeteoPrimaEUnTipoPerTocco() throws Exception {
		AreaActivity area = zoldo(dbBase());
		assertEquals("Val di Zoldo", testo(area, R.id.area_text));
		BitmapDrawable immagine = (BitmapDrawable) ((ImageView) area.findViewById(R.id.area_image)).getDrawable();
		// The image comes from the file named by the area's img column, inside the database
		// folder.
		assertEquals(new File(fileDb().getParentFile(), "zoldo.png"), new File(shadowOf(immagine.getBitmap()).getCreatedFromPath()));
		// Zoldo's page has no background, unlike Alpago's white in the next test.
		assertNull(area.findViewById(R.id.area_root).getBackground());
		ListView lv = (ListView) area.findViewById(R.id.area_listView);
		String[] nomi = { "Meteo", "Sezione LUOGHI", "Sezione PERCORSI", "Sezione INFO", "Sezione FEED", "Sezione MAPPA" };
		// The weather color is the same for every area; the others come from area_menu.colore,
		// "#2E8B5" plus the index.
		String[] colori = { "#45A8F4", "#2E8B50", "#2E8B51", "#2E8B52", "#2E8B53", "#2E8B54" };
		assertEquals(nomi.length, lv.getAdapter().getCount());
		for (int i = 0; i < nomi.length; i++) {
			View riga = lv.getAdapter().getView(i, null, lv);
			assertEquals(nomi[i], ((TextView) riga.findViewById(R.id.area_cat_name)).getText().toString());
			// The first color of the row's gradient must be the section's color.
			assertEquals(Color.parseColor(colori[i]), ((GradientDrawable) riga.getBackground()).getColors()[0]);
		}

		// Zoldo's weather row passes 2 and Alpago's 3, as the second test asserts.
		assertEquals(2, aperta(area, R.id.area_listView, 0, MeteoActivity.class).getIntExtra(pkg() + ".id", 0));
		// LUOGHI, PERCORSI and INFO with several categories, or none, pass the area_menu id (101
		// to 103); FEED with its single category 501 passes the CategoriaFeed object; MAPPA passes
		// the area id 4568.
		assertEquals(101, aperta(area, R.id.area_listView, 1, LuoghiActivity.class).getIntExtra(pkg() + ".idLuoghi", 0));
		assertEquals(102, aperta(area, R.id.area_listView, 2, PercorsiActivity.class).getIntExtra(pkg() + ".idPercorsi", 0));
		assertEquals(103, aperta(area, R.id.area_listView, 3, InfosActivity.class).getIntExtra(pkg() + ".idInfo", 0));
		assertEquals(501, ((CategoriaFeed) aperta(area, R.id.area_listView, 4, EventiFeed2Activity.class).getSerializableExtra(pkg() + ".idEventi2")).getId());
		assertEquals(4568, aperta(area, R.id.area_listView, 5, GlobalMapActivity.class).getIntExtra(pkg() + ".idMappa", 0));
	}

	/** Alpago (ordine 1): white page, its own sections; one LUOGHI or INFO category opens it at once, two FEED categories the list. */
	@Test
	public void areaSecondariaEAltriRami() throws Exception {
		SQLiteDatabase db = dbBase();
		// Sections of area 8198 with ordine 1 to 3; Zoldo's sections 101 to 105 must not show
		// here.
		riga(db, "area_menu", "id", 601, "id_area", 8198, "tipo", "LUOGHI", "colore", "#112233", "nome", "Dove dormire", "ordine", 1);
		riga(db, "area_menu", "id", 602, "id_area", 8198, "tipo", "INFO", "colore", "#112233", "nome", "Utili", "ordine", 2);
		riga(db, "area_menu", "id", 603, "id_area", 8198, "tipo", "FEED", "colore", "#112233", "nome", "Eventi", "ordine", 3);
		riga(db, "categoria_luogo", "id", 611, "nome", "Campeggi", "id_area_menu", 601, "visibile", "true");
		riga(db, "luogo", "id", 1101, "nome", "Camping Lago", "visibile", "true", "id_categoria_luogo", 611);
		riga(db, "categoria_info", "id", 621, "nome", "Pro loco", "id_area_menu", 602, "visibile", "true");
		riga(db, "info", "id", 3101, "id_categoria_info", 621, "titolo", "Orari", "contenuto", "x", "visibile", "true");
		for (int i = 0; i < 2; i++) {
			riga(db, "categoria_feed", "id", 631 + i, "nome", "Feed " + i, "id_area_menu", 603, "visibile", "true");
			riga(db, "feed", "id", 4101 + i, "titolo", "F", "url", BASE + "/f.xml", "visibile", "true", "id_categoria_feed", 631 + i);
		}
		DolomitiActivity dolomiti = avvia(db);
		dolomiti.findViewById(R.id.btnAlpago).performClick();
		AreaActivity area = apri(dolomiti, AreaActivity.class);

		assertEquals("Alpago", testo(area, R.id.area_text));
		assertEquals(Color.WHITE, ((ColorDrawable) area.findViewById(R.id.area_root).getBackground()).getColor());
		// 4 rows: the weather row and the three Alpago sections.
		assertEquals(4, ((ListView) area.findViewById(R.id.area_listView)).getAdapter().getCount());
		assertEquals("Eventi", testo(area, R.id.area_listView, 3, R.id.area_cat_name));

		// One category (611) in LUOGHI opens Luoghi2Activity with the Categoria, one (621) in INFO
		// opens Infos2Activity with the CategoriaInfo; two FEED categories (631, 632) open
		// EventiFeedActivity with the section id 603.
		assertEquals(611, ((Categoria) aperta(area, R.id.area_listView, 1, Luoghi2Activity.class).getSerializableExtra(pkg() + ".idLuoghi2")).getId());
		assertEquals(621, ((CategoriaInfo) aperta(area, R.id.area_listView, 2, Infos2Activity.class).getSerializableExtra(pkg() + ".idInfo2")).getId());
		assertEquals(603, aperta(area, R.id.area_listView, 3, EventiFeedActivity.class).getIntExtra(pkg() + ".idEventi", 0));
		assertEquals(3, aperta(area, R.id.area_listView, 0, MeteoActivity.class).getIntExtra(pkg() + ".id", 0));

		// Without network the weather tap starts nothing and shows the toast instead.
		senzaRete();
		tocca(area, R.id.area_listView, 0);
		assertNull(shadowOf(area).getNextStartedActivity());
		assertEquals(contesto().getString(R.string.noNetworkAvailable), ShadowToast.getTextOfLatestToast());
	}
}
