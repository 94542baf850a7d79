/*
 * Walks the Zoldo area's routes section. It checks the category list with its counts and the route
 * list with its three sort buttons. It then checks a route page with its sections and its map,
 * gallery, share and points-of-interest buttons. Before the area opens, the test inserts a Ferrate
 * category with one route and a section row. It also unit-tests Percorso's comparators and the
 * Parcel round trip of a route without coordinates.
 */
package it.icontact.android.dolomitilive2;

import static it.icontact.android.dolomitilive2.Ambiente.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Percorso;
import it.icontact.android.dolomitilive2.entities.Percorso.PercorsoComparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Routes (categories, the three sort buttons, the route page) and Percorso's comparators. */
@RunWith(RobolectricTestRunner.class)
public class PercorsiTest extends Ambiente {

	/**
	 * Joins the names of the adapter's Percorso items in list order, each followed by ";".
	 */
	static String nomi(ListView lista) {
		String nomi = "";
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			nomi += ((Percorso) lista.getItemAtPosition(i)).getNome() + ";";
		}
		return nomi;
	}

	@Test
	public void categorieOrdinamentiEPercorso() throws Exception {
		SQLiteDatabase db = dbBase();
		// A second visible category, so the list shows two rows.
		riga(db, "categoria_percorso", "id", 302, "nome", "Ferrate", "id_area_menu", 102, "visibile", "true");
		riga(db, "percorso", "id", 2004, "nome", "Ferrata Fiamme", "lunghezza", 3, "durata", 120, "lat", 46.3, "lng", 12.1,
				"id_area_menu", 102, "id_categoria_percorso", 302);
		// A section with id 2001 and order 1, which appears as the "Accesso" button on route
		// 2001's page.
		riga(db, "contenuto_sezioni", "id", 2001, "titolo", "Accesso", "descrizione", "Da Pecol", "ordine", 1);
		AreaActivity area = zoldo(db);
		tocca((ListView) area.findViewById(R.id.area_listView), 2);

		PercorsiActivity categorie = apri(area, PercorsiActivity.class);
		ListView lista = (ListView) categorie.findViewById(R.id.percorsi_listView);
		assertEquals(2, lista.getAdapter().getCount());
		// getView with null builds row 1 regardless of what is on screen.
		View ferrate = lista.getAdapter().getView(1, null, lista);
		assertEquals("Ferrate", ((TextView) ferrate.findViewById(R.id.percorsi_cat_name)).getText().toString());
		assertEquals("1", ((TextView) ferrate.findViewById(R.id.percorsi_cat_count)).getText().toString());
		assertEquals("3", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.percorsi_cat_count)).getText().toString());
		// Row 0 is the category with three routes.
		tocca(lista, 0);

		// The device is at 0,0 (no fix): Val Pramper is nearest; 2002 has no position, no length; 2003 no duration.
		Percorsi2Activity percorsi = apri(categorie, Percorsi2Activity.class);
		ListView elenco = (ListView) percorsi.findViewById(R.id.percorsi2_listView);
		assertEquals("Val Pramper;Anello del Pelmo;Sentiero Ignoto;", nomi(elenco));
		percorsi.findViewById(R.id.percorsi2_btn_durata).performClick();
		// Durata reorders the same three routes. Lunghezza then gives back the opening order.
		assertEquals("Sentiero Ignoto;Anello del Pelmo;Val Pramper;", nomi(elenco));
		percorsi.findViewById(R.id.percorsi2_btn_lunghezza).performClick();
		assertEquals("Val Pramper;Anello del Pelmo;Sentiero Ignoto;", nomi(elenco));
		percorsi.findViewById(R.id.percorsi2_btn_durata).performClick();
		// Pressing durata again and then distanza returns to the distance order.
		percorsi.findViewById(R.id.percorsi2_btn_distanza).performClick();
		assertEquals("Val Pramper;Anello del Pelmo;Sentiero Ignoto;", nomi(elenco));
		tocca(elenco, 1);

		PercorsoActivity percorso = apri(percorsi, PercorsoActivity.class);
		assertEquals("Anello del Pelmo", ((TextView) percorso.findViewById(R.id.percorso_txt_title)).getText().toString());
		assertEquals("Giro", ((TextView) percorso.findViewById(R.id.percorso_txt_description)).getText().toString());
		LinearLayout extra = (LinearLayout) percorso.findViewById(R.id.percorso_extra_contents);
		assertEquals("Accesso", ((Button) extra.getChildAt(0)).getText().toString());
		// Each press toggles the section text at index 1.
		extra.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, extra.getChildAt(1).getVisibility());
		extra.getChildAt(0).performClick();
		assertEquals(View.GONE, extra.getChildAt(1).getVisibility());

		percorso.findViewById(R.id.percorso_btn_mappa).performClick();
		// Both the map and the gallery get route id 2001 as the extra "id_percorso".
		assertEquals(2001, avviata(percorso, PercorsoMappaActivity.class).getIntExtra("id_percorso", 0));
		percorso.findViewById(R.id.percorso_btn_galleria).performClick();
		assertEquals(2001, avviata(percorso, PercorsoGalleryActivity.class).getIntExtra("id_percorso", 0));
		percorso.findViewById(R.id.percorso_btn_share).performClick();
		// A null class means a chooser, and the share Intent sits inside EXTRA_INTENT.
		Intent condividi = avviata(percorso, null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Anello del Pelmo", condividi.getStringExtra(Intent.EXTRA_SUBJECT));

		Button pdi = (Button) extra.getChildAt(2);
		// The points-of-interest label ends with its count, two, and the list it opens has two
		// places.
		assertTrue(pdi.getText().toString().endsWith("( 2 )"));
		pdi.performClick();
		ListView luoghi = (ListView) apri(percorso, Luoghi2Activity.class).findViewById(R.id.luoghi2_listView);
		assertEquals(2, luoghi.getAdapter().getCount());
	}

	/** The next Intent `da` started: of that screen, or a chooser when classe is null. */
	static Intent avviata(android.app.Activity da, Class<?> classe) {
		Intent intent = shadowOf(da).getNextStartedActivity();
		// With a class, the check compares the component's class name. Without one, it compares
		// the action to ACTION_CHOOSER.
		assertEquals(classe == null ? Intent.ACTION_CHOOSER : classe.getName(),
				classe == null ? intent.getAction() : intent.getComponent().getClassName());
		return intent;
	}

	static String ordina(java.util.Comparator<Percorso> ordine) {
		// In the fixtures a has unknown length, b unknown duration and zero distance, c is fully
		// known, and d has distance -3. Length then duration gives c (3), then d before b on the
		// tie at 7 because b's duration is unknown, then a, which is "cdba". Distance then
		// duration puts c (2.0) and a (5.5) first, then d before b on duration, which is "cadb".
		List<Percorso> lista = Arrays.asList(p("a", 0, 60, 5.5), p("b", 7, -1, 0), p("c", 3, 60, 2.0), p("d", 7, 30, -3));
		Collections.sort(lista, ordine);
		String nomi = "";
		for (Percorso p : lista) {
			nomi += p.getNome();
		}
		return nomi;
	}

	/**
	 * The positions that vary are lunghezza, durata and, last, distanza.
	 */
	static Percorso p(String nome, int lunghezza, int durata, double distanza) {
		return new Percorso(0, nome, null, null, null, lunghezza, null, null, null, 0f, 0f, durata, distanza);
	}

	/**
	 * Unknown values (0 or less) or a missing distance sort last; a later option decides only ties;
	 * decending reverses all. A route without coordinates goes into a parcel, and out unplaced.
	 */
	@Test
	public void comparatoriValoriIgnotiInFondo() {
		assertEquals("cdba", ordina(PercorsoComparator.getComparator(PercorsoComparator.LUNGHEZZA_SORT, PercorsoComparator.DURATA_SORT)));
		assertEquals("dcab", ordina(PercorsoComparator.getComparator(PercorsoComparator.DURATA_SORT, PercorsoComparator.LUNGHEZZA_SORT)));
		assertEquals("cadb", ordina(PercorsoComparator.getComparator(PercorsoComparator.DISTANZA_SORT, PercorsoComparator.DURATA_SORT)));
		assertEquals("abdc", ordina(PercorsoComparator.decending(
				PercorsoComparator.getComparator(PercorsoComparator.LUNGHEZZA_SORT, PercorsoComparator.DURATA_SORT))));

		// A route built with null coordinates.
		Percorso senza = new Percorso(0, "e", null, null, null, 1, null, null, null, null, null, 1);
		List<Percorso> lista = Arrays.asList(senza, p("c", 3, 60, 2.0));
		// Sorted by distance, the unplaced route falls behind c.
		Collections.sort(lista, PercorsoComparator.DISTANZA_SORT);
		assertEquals("c", lista.get(0).getNome());
		Parcel pacco = Parcel.obtain();
		senza.writeToParcel(pacco, 0);
		// Rewinds to the start, since writing leaves the position at the end of the parcel.
		pacco.setDataPosition(0);
		assertFalse(new Percorso(pacco).hasGeoreferentiation());
	}
}
