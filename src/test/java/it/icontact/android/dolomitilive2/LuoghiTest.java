/*
 * Drives the Zoldo area's places section from the category list to a hotel's page, its photo
 * gallery and its map. It also unit-tests the natural order of Luogo and how MarkerDataSet handles
 * duplicate ids. Before each test the shadow LocationManager gets a last GPS fix, and the list's
 * distances and the navigation link's start point follow from it. Photo checks wait on the image
 * loader's disc cache, because pictures arrive in the background. Clicks go through click(), which
 * calls idle() before the next assertion looks at the screen.
 */
package it.icontact.android.dolomitilive2;

import static it.icontact.android.dolomitilive2.Ambiente.*;
import static it.icontact.android.dolomitilive2.AreaTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.entities.Area;
import it.icontact.android.dolomitilive2.entities.Categoria;
import it.icontact.android.dolomitilive2.entities.Luogo;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.MarkerDataSet;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Places down to a place's page, its gallery and map; Luogo's order; MarkerDataSet. */
@RunWith(RobolectricTestRunner.class)
public class LuoghiTest extends Ambiente {

	/**
	 * Runs before every test, so each one starts from the same last known location.
	 */
	@Before
	public void posizione() throws Exception {
		// The user stands at Albergo Civetta (46.0, 12.0), about 43 km from Hotel Pelmo.
		Location qui = new Location(LocationManager.GPS_PROVIDER);
		qui.setLatitude(46.0);
		qui.setLongitude(12.0);
		qui.setTime(System.currentTimeMillis());
		// Only the GPS provider gets the fix, with the current time.
		shadowOf((LocationManager) contesto().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, qui);
	}

	/** Area -> places section -> Alberghi: the list of places. */
	private static Luoghi2Activity alberghi(SQLiteDatabase db) throws Exception {
		AreaActivity area = zoldo(db);
		tocca(area, R.id.area_listView, 1);
		LuoghiActivity luoghi = apri(area, LuoghiActivity.class);
		assertEquals("Sezione LUOGHI", testo(luoghi, R.id.luoghi_text));
		// The category list is checked on the way: Rifugi in row 1 with one place, and row 0 with
		// three, which is the row opened next.
		assertEquals("Rifugi", testo(luoghi, R.id.luoghi_listView, 1, R.id.luoghi_cat_name));
		assertEquals("1", testo(luoghi, R.id.luoghi_listView, 1, R.id.luoghi_cat_count));
		assertEquals("3", testo(luoghi, R.id.luoghi_listView, 0, R.id.luoghi_cat_count));
		tocca(luoghi, R.id.luoghi_listView, 0);
		return apri(luoghi, Luoghi2Activity.class);
	}

	/**
	 * Polls through attendi until the image loader's disc cache holds a file for this URL. It
	 * waits on the download, not on any view showing the picture.
	 */
	private static void attendiFile(final String url) throws Exception {
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return DLProp.getImageLoader().getDiscCache().get(url).exists();
			}
		});
	}

	/**
	 * Returns the view so it can be passed on. idle() after performClick runs whatever the click
	 * posted before the caller asserts.
	 */
	private static View click(View v) {
		v.performClick();
		idle();
		return v;
	}

	/** The button of the screen with this text. */
	private static View bottone(View v, String testo) {
		// Depth-first search of the view tree that returns the first Button whose text matches
		// exactly. It returns null when none does, and callers hand that straight to click.
		if (v instanceof Button && testo.equals(((Button) v).getText().toString())) {
			return v;
		}
		// The loop condition joins the ViewGroup check with the index bound, so a leaf that is not
		// the wanted Button ends the search with null at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View trovato = bottone(((ViewGroup) v).getChildAt(i), testo);
			if (trovato != null) {
				return trovato;
			}
		}
		return null;
	}

	@Test
	public void luoghiPerDistanzaFinoAllaPaginaDelLuogo() throws Exception {
		Luoghi2Activity luoghi2 = alberghi(dbBase());
		assertEquals("Alberghi", testo(luoghi2, R.id.luoghi2_text));
		// Each row is name, address and distance, nearest first. Albergo Civetta sits at the
		// user's fix, so it is 0.0 km away. Garni Senza Mappa has no coordinates, so it shows no
		// distance and comes last.
		String[][] righe = { { "Albergo Civetta", "", "0.0 km" }, { "Hotel Pelmo", "Zoldo", "43.4 km" }, { "Garni Senza Mappa", "", "" } };
		for (int i = 0; i < righe.length; i++) {
			assertEquals(righe[i][0], testo(luoghi2, R.id.luoghi2_listView, i, R.id.luoghi2_cat_name));
			assertEquals(righe[i][1], testo(luoghi2, R.id.luoghi2_listView, i, R.id.luoghi2_txt_address));
			assertEquals(righe[i][2], testo(luoghi2, R.id.luoghi2_listView, i, R.id.luoghi2_txt_distance));
		}
		// The thumbnail of row 1 must finish downloading before that row is opened.
		attendiFile(BASE + "/foto/pelmo1_thumb.png");

		tocca(luoghi2, R.id.luoghi2_listView, 1);
		LuogoActivity luogo = apri(luoghi2, LuogoActivity.class);
		assertEquals("Hotel Pelmo", testo(luogo, R.id.luogo_txt_title));
		assertEquals("Albergo", testo(luogo, R.id.luogo_txt_description));
		attendiFile(BASE + "/foto/pelmo1.png");

		// The section button sits at index 0 and toggles the text at index 1 between GONE and
		// VISIBLE. Index 2 holds the routes button checked further down.
		LinearLayout extra = (LinearLayout) luogo.findViewById(R.id.luogo_extra_contents);
		assertEquals("Servizi", ((Button) extra.getChildAt(0)).getText().toString());
		assertEquals("Parcheggio", ((TextView) extra.getChildAt(1)).getText().toString());
		assertEquals(View.GONE, extra.getChildAt(1).getVisibility());
		click(extra.getChildAt(0));
		assertEquals(View.VISIBLE, extra.getChildAt(1).getVisibility());
		click(extra.getChildAt(0));
		assertEquals(View.GONE, extra.getChildAt(1).getVisibility());

		// Looked up once before the clicks, so the same view is checked across both toggles.
		View telefono = luogo.findViewById(R.id.luogo_txt_telefono);
		click(luogo.findViewById(R.id.luogo_btn_contatti));
		assertEquals(View.VISIBLE, telefono.getVisibility());
		assertEquals("Telefono: 0437 1", testo(luogo, R.id.luogo_txt_telefono));
		assertEquals("a@b.example", testo(luogo, R.id.luogo_txt_email));
		assertEquals("http://pelmo.example", testo(luogo, R.id.luogo_txt_www));
		click(luogo.findViewById(R.id.luogo_btn_contatti));
		assertEquals(View.GONE, telefono.getVisibility());

		// The call Intent carries the bare number, without the "Telefono: " label the page shows.
		click(luogo.findViewById(R.id.luogo_btn_call));
		Intent chiamata = shadowOf(luogo).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, chiamata.getAction());
		assertEquals("tel:0437 1", chiamata.getDataString());
		click(luogo.findViewById(R.id.luogo_btn_share));
		Intent condividi = shadowOf(luogo).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, condividi.getAction());
		// The chooser wraps the share Intent, and the place name rides in its subject.
		assertEquals("Hotel Pelmo", ((Intent) condividi.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

		// The label is the resource string followed by the number of passing routes in " ( n )"
		// form, here one. The next screen lists exactly that route.
		assertEquals(contesto().getString(R.string.text_percorsi_passanti) + " ( 1 )", ((Button) extra.getChildAt(2)).getText().toString());
		click(extra.getChildAt(2));
		Percorsi2Activity percorsi = apri(luogo, Percorsi2Activity.class);
		assertEquals("Anello del Pelmo", testo(percorsi, R.id.percorsi2_listView, 0, R.id.percorsi2_cat_name));
		assertEquals(1, ((android.widget.ListView) percorsi.findViewById(R.id.percorsi2_listView)).getCount());

		// A place without coordinates, photos, contacts or extra sections: none of those buttons.
		tocca(luoghi2, R.id.luoghi2_listView, 2);
		LuogoActivity garni = apri(luoghi2, LuogoActivity.class);
		// The check is "not VISIBLE", so both GONE and INVISIBLE pass.
		for (int id : new int[] { R.id.luogo_btn_mappa, R.id.luogo_btn_galleria, R.id.luogo_btn_contatti, R.id.luogo_btn_call }) {
			assertTrue(garni.findViewById(id).getVisibility() != View.VISIBLE);
		}
		// With no extra sections there is not even a routes button.
		assertEquals(0, ((LinearLayout) garni.findViewById(R.id.luogo_extra_contents)).getChildCount());
	}

	@Test
	public void galleriaEMappaDelLuogo() throws Exception {
		SQLiteDatabase db = dbBase();
		// Adds a photo with empty foto and thumb paths to place 1001. Together with its other
		// photos, the pager then holds three pages.
		riga(db, "luogo_foto", "id_luogo", 1001, "foto", "", "thumb", "");
		Luoghi2Activity luoghi2 = alberghi(db);
		tocca(luoghi2, R.id.luoghi2_listView, 1);
		LuogoActivity luogo = apri(luoghi2, LuogoActivity.class);

		click(luogo.findViewById(R.id.luogo_btn_galleria));
		LuogoGalleryV2Activity galleria = apri(luogo, LuogoGalleryV2Activity.class);
		ViewPager pager = (ViewPager) galleria.findViewById(R.id.gallery_pager);
		assertEquals(3, pager.getAdapter().getCount());
		attendiFile(BASE + "/foto/pelmo2.png");
		// the photo without address shows the placeholder, which stays drawable once its page is gone
		pager.setCurrentItem(2, false);
		idle();
		// The placeholder's bitmap, compared by identity in the loop.
		Bitmap segnaposto = ((BitmapDrawable) galleria.getResources().getDrawable(R.drawable.logomedio)).getBitmap();
		int tolte = 0;
		// Walks backwards so that removing a page does not shift children still to be visited.
		for (int i = pager.getChildCount() - 1; i >= 0; i--) {
			View pagina = pager.getChildAt(i);
			Drawable d = ((ImageView) pagina.findViewById(R.id.gallery_image)).getDrawable();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == segnaposto) {
				// Calls destroyItem directly, as the pager does when a page leaves the screen, on
				// the page that shows the placeholder.
				pager.getAdapter().destroyItem(pager, 2, pagina);
				tolte++;
			}
		}
		assertEquals(1, tolte);
		// Destroying one page must not recycle the shared placeholder bitmap.
		assertFalse(segnaposto.isRecycled());

		click(luogo.findViewById(R.id.luogo_btn_mappa));
		LuogoMappaV2Activity mappa = apri(luogo, LuogoMappaV2Activity.class);
		// The map whose markers and type the rest of the test reads.
		GoogleMap map = ((SupportMapFragment) mappa.getSupportFragmentManager().findFragmentById(R.id.luogo_mapviewv2)).getMap();
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals("Hotel Pelmo", marker.getTitle());
		// The snippet is the address and the area name joined by " - ".
		assertEquals("Via Roma 1 - Zoldo", marker.getSnippet());
		assertEquals(46.37, marker.getPosition().latitude, 1e-4);
		assertEquals(12.18, marker.getPosition().longitude, 1e-4);
		// The info window is already open when the map appears, with no tap.
		assertTrue(marker.isInfoWindowShown());
		assertEquals("Hotel Pelmo", ((TextView) marker.getInfoWindow().findViewById(R.id.custom_image_bubble_title)).getText().toString());

		View decor = mappa.getWindow().getDecorView();
		click(bottone(decor, "Tipo mappa"));
		// Item 2 of the map-type dialog selects terrain.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
		click(bottone(decor, "Tipo mappa"));
		// Reopening the dialog checks the item of the type now in use.
		assertEquals(2, ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getCheckedItemPosition());

		click(bottone(decor, "Naviga"));
		Intent naviga = shadowOf(mappa).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, naviga.getAction());
		// saddr is the fix set in posizione, and daddr starts with the hotel's latitude. The
		// message argument prints the whole URL if the check fails.
		assertTrue(naviga.getDataString(), naviga.getDataString().startsWith("http://maps.google.com/maps?f=d&saddr=46.0,12.0&daddr=46.3"));
	}

	/**
	 * A Luogo in which only the id, the name and the last argument, the distance, vary.
	 */
	private static Luogo luogo(int id, String nome, double distanza) {
		return new Luogo(id, nome, null, null, "", null, 0, 0, "", null, true, null, distanza);
	}

	/** Nearest first, even under a kilometre apart; the 10000 of a place without coordinates last. */
	@Test
	public void ordineNaturaleDeiLuoghi() {
		Luogo[] luoghi = { luogo(1, "a", 10000), luogo(2, "b", 0.3), luogo(3, "c", 9999.9), luogo(4, "d", 0.1), luogo(5, "e", 48.0) };
		Arrays.sort(luoghi);
		// Trace: 0.1 (id 4), 0.3 (id 2), 48.0 (id 5), 9999.9 (id 3), 10000 (id 1). The first two
		// differ by under one, so the order must not round distances to whole kilometres.
		int[] attesi = { 4, 2, 5, 3, 1 };
		for (int i = 0; i < attesi.length; i++) {
			assertEquals(attesi[i], luoghi[i].getId());
		}
	}

	@Test
	public void markerDataSetSenzaDoppioniEPrimaCorrispondenza() {
		MarkerDataSet dati = new MarkerDataSet();
		Area zoldo = new Area(4568, "Zoldo");
		Area alpago = new Area(8198, "Alpago");
		dati.addArea(zoldo);
		// A second area with an id already present is dropped. The count stays two and the first
		// name stays.
		dati.addArea(new Area(4568, "Doppione"));
		dati.addArea(alpago);
		assertEquals(2, dati.getAllAree().size());
		assertEquals("Zoldo", dati.getAllAree().get(0).getNome());

		dati.addCategoria(zoldo, new Categoria(201, "Alberghi", 101, true, null));
		// A category with the same id in the same area is dropped too, leaving one category for
		// area 4568.
		dati.addCategoria(zoldo, new Categoria(201, "Doppione", 101, true, null));
		dati.addCategoria(alpago, new Categoria(201, "Alberghi Alpago", 601, true, null));
		// Area 1 was never added, so its category is lost, and getCategoria(999) is null below.
		dati.addCategoria(new Area(1, "Sconosciuta"), new Categoria(999, "Persa", 1, true, null));
		assertEquals(1, dati.getCategorieArea(4568).size());
		// Two categories share id 201 in different areas. Both are counted, and getCategoria(201)
		// returns the first one added.
		assertEquals(2, dati.getAllCategorie().size());
		assertEquals("Alberghi", dati.getCategoria(201).getNome());
		assertNull(dati.getCategoria(999));

		dati.addLuogo(201, luogo(1001, "Hotel Pelmo", 0));
		// The duplicate place id still goes into the category's list, which holds two entries.
		// Lookup by id returns the first.
		dati.addLuogo(201, luogo(1001, "Secondo", 0));
		assertEquals("Hotel Pelmo", dati.getLuogo(1001).getNome());
		assertEquals(2, dati.getLuoghiCategoria(201).size());
		assertNull(dati.getLuogo(5));
	}
}
