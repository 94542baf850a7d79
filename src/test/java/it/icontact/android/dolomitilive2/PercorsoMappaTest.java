/*
 * Robolectric tests walk from the Zoldo area screen through the route categories, the route list
 * and one route's details to PercorsoMappaActivity. They then inspect the GoogleMap its fragment
 * holds: the track polyline, the markers, their info windows and what tapping each one opens. The
 * static helpers apriMappa, mappa, marker and paginaGalleria are shared by the tests. Each test
 * starts from dbBase() or from a copy changed with SQL or riga before the screen is built. Further
 * tests cover the filter result coming back, the map type dialog, the navigation intent, cached
 * info-window images, a route with nothing to draw, and ObjectLoader.getKmlSax on its own.
 */
package it.icontact.android.dolomitilive2;

import static it.icontact.android.dolomitilive2.Ambiente.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.kml.NavigationDataSet;
import it.icontact.android.dolomitilive2.treeview.FilterActivity;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.ObjectLoader;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The route map and the route gallery, and the KML parsing they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PercorsoMappaTest extends Ambiente {

	/** Zoldo, routes, the first category, "Anello del Pelmo" (second by distance), its map button. */
	static PercorsoMappaActivity apriMappa(SQLiteDatabase db) throws Exception {
		AreaActivity area = zoldo(db);
		// Positions are zero-based, so 2 is the third row of the area menu, and PercorsiActivity
		// must follow from it; below, 0 is the first category and 1 the second route.
		tocca((ListView) area.findViewById(R.id.area_listView), 2);
		PercorsiActivity categorie = apri(area, PercorsiActivity.class);
		tocca((ListView) categorie.findViewById(R.id.percorsi_listView), 0);
		Percorsi2Activity percorsi = apri(categorie, Percorsi2Activity.class);
		tocca((ListView) percorsi.findViewById(R.id.percorsi2_listView), 1);
		PercorsoActivity percorso = apri(percorsi, PercorsoActivity.class);
		percorso.findViewById(R.id.percorso_btn_mappa).performClick();
		return apri(percorso, PercorsoMappaActivity.class);
	}

	static GoogleMap mappa(PercorsoMappaActivity activity) {
		// The map is reached through the fragment with id percorso_mapviewv2; getMap() creates the
		// GoogleMap once and then returns that same object, so the test sees exactly the markers
		// and polylines the activity added, and later changes too.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.percorso_mapviewv2)).getMap();
	}

	/**
	 * Linear scan by exact title, where the first match wins; it gives null when no marker has
	 * that title, which the filter test's assertNull relies on. The title argument must not be
	 * null, while a marker with a null title simply does not match.
	 */
	static Marker marker(GoogleMap mappa, String titolo) {
		for (Marker m : mappa.getMarkers()) {
			if (titolo.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	static int paginaGalleria(Activity da) {
		// Opens PercorsoGalleryActivity from da, fails unless its pager has exactly 2 pages, and
		// returns the page it opened on, so a caller learns which page a tapped marker chose.
		PercorsoGalleryActivity galleria = apri(da, PercorsoGalleryActivity.class);
		ViewPager pager = (ViewPager) galleria.findViewById(R.id.gallery_pager);
		assertEquals(2, pager.getAdapter().getCount());
		return pager.getCurrentItem();
	}

	@Test
	public void tracciaSegnapostiPdiEFinestre() throws Exception {
		PercorsoMappaActivity attivita = apriMappa(dbBase());
		GoogleMap mappa = mappa(attivita);
		// A new map here starts as MAP_TYPE_NORMAL unless options set another type, so HYBRID
		// shows the activity set it, through options or setMapType.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, mappa.getMapType());
		// KML lists longitude first: the track's "12.18,46.37,0" (see kmlPuntiTracceEZeroFinale)
		// must become LatLng(46.37, 12.18), so swapped axes fail both asserts below.
		LatLng inizio = mappa.getPolylines().get(0).getPoints().get(0);
		assertEquals(3, mappa.getPolylines().get(0).getPoints().size());
		assertEquals(46.37, inizio.latitude, 1e-6);
		assertEquals(12.18, inizio.longitude, 1e-6);
		// Forcella's Point "12.19,46.38,0" gives latitude 46.38.
		Marker forcella = marker(mappa, "Forcella");
		assertEquals(46.38, forcella.getPosition().latitude, 1e-6);
		// The route itself gets a marker titled with its name, whose snippet is "12km".
		assertEquals("12km", marker(mappa, "Anello del Pelmo").getSnippet());
		Marker lago = marker(mappa, "Lago");
		Marker coldai = marker(mappa, "Rifugio Coldai");
		// Hotel Pelmo and Rifugio Coldai are the two markers the filter test removes, unlike the
		// KML points and the route marker.
		assertTrue(marker(mappa, "Hotel Pelmo") != null && coldai != null);

		// The info window is shown only when the activity's marker listener, if any, returns
		// false; Forcella has an image path, so its image view is visible.
		mappa.tapMarker(forcella);
		assertEquals(View.VISIBLE, forcella.getInfoWindow().findViewById(R.id.custom_image_bubble_image).getVisibility());
		mappa.tapMarker(lago);
		assertEquals("Lago", ((TextView) lago.getInfoWindow().findViewById(R.id.custom_image_bubble_title)).getText().toString());
		// Lago has no image, so the image view is GONE.
		assertEquals(View.GONE, lago.getInfoWindow().findViewById(R.id.custom_image_bubble_image).getVisibility());
		mappa.tapInfoWindow(lago);
		// Lago's window opens the gallery on page 1 and the route marker's window opens it on page
		// 0; both times the gallery has 2 pages.
		assertEquals(1, paginaGalleria(attivita));
		mappa.tapInfoWindow(marker(mappa, "Anello del Pelmo"));
		assertEquals(0, paginaGalleria(attivita));
		// A place marker's window opens LuogoActivity for that place instead of the gallery.
		mappa.tapInfoWindow(coldai);
		LuogoActivity luogo = apri(attivita, LuogoActivity.class);
		assertEquals("Rifugio Coldai", ((TextView) luogo.findViewById(R.id.luogo_txt_title)).getText().toString());
	}

	@Test
	public void filtroTipoMappaENavigazione() throws Exception {
		PercorsoMappaActivity attivita = apriMappa(dbBase());
		GoogleMap mappa = mappa(attivita);
		// Buttons are taken by position in the navigate button's parent: child 0 opens the map
		// type dialog and child 1 the filter, so reordering that layout breaks this test.
		ViewGroup bottoni = (ViewGroup) attivita.findViewById(R.id.percorso_mappa_btn_navigate).getParent();

		bottoni.getChildAt(1).performClick();
		FilterActivity filtro = apri(attivita, FilterActivity.class);
		filtro.findViewById(R.id.tree_filter_btn_select_none).performClick();
		filtro.findViewById(R.id.tree_filter_btn_ok).performClick();
		// Robolectric does not deliver the result by itself, so the filter's starting intent,
		// result code and data are passed to the map activity by hand.
		shadowOf(attivita).receiveResult(filtro.getIntent(), shadowOf(filtro).getResultCode(), shadowOf(filtro).getResultIntent());
		// the screen resumes after the filter: the filtered map stays as it is, nothing twice
		attivita.onPause();
		attivita.onResume();
		// With nothing selected, both place markers are gone while the KML markers and the route
		// marker stay, so the filter covers places only.
		assertNull(marker(mappa, "Hotel Pelmo"));
		assertNull(marker(mappa, "Rifugio Coldai"));
		assertTrue(marker(mappa, "Forcella") != null && marker(mappa, "Anello del Pelmo") != null);
		// After the resume there are 1 polyline and 3 markers (route, Forcella, Lago); drawing the
		// track or the markers a second time would raise these counts.
		assertEquals(1, mappa.getPolylines().size());
		assertEquals(3, mappa.getMarkers().size());

		bottoni.getChildAt(0).performClick();
		AlertDialog tipi = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's checked row is 3 while the map is HYBRID (4), and choosing row 0 gives
		// NORMAL (1).
		assertEquals(3, tipi.getListView().getCheckedItemPosition());
		shadowOf(tipi).clickOnItem(0);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, mappa.getMapType());

		// The navigate button starts an ACTION_VIEW whose data holds daddr=46.37,12.18, the
		// track's first point; the data string doubles as the failure message, so a mismatch
		// prints the whole URI.
		attivita.findViewById(R.id.percorso_mappa_btn_navigate).performClick();
		Intent naviga = shadowOf(attivita).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, naviga.getAction());
		assertTrue(naviga.getDataString(), naviga.getDataString().contains("daddr=46.37,12.18"));
	}

	/** Back on a marker whose image is already cached, the window shows that image, not the last one. */
	@Test
	public void finestraConImmagineGiaInCache() throws Exception {
		SQLiteDatabase db = dbBase();
		// Swapping the text "Senza foto" for an img tag gives Lago an image too; the tag is
		// escaped as &lt; and &gt; because it sits as text inside the XML description.
		db.execSQL("UPDATE percorso SET kml = ? WHERE id = 2001",
				new Object[] { KML.replace("Senza foto", "&lt;img src='" + BASE + "/foto/lago.png'&gt;").getBytes(StandardCharsets.UTF_8) });
		GoogleMap mappa = mappa(apriMappa(db));
		// Each marker is tapped in turn, and the test waits until its file is in the disc cache
		// and its image view holds a bitmap, so both images are cached before Forcella is tapped
		// again.
		for (final String titolo : new String[] { "Forcella", "Lago" }) {
			final Marker m = marker(mappa, titolo);
			mappa.tapMarker(m);
			attendi(new Callable<Boolean>() {
				public Boolean call() {
					Drawable d = ((ImageView) m.getInfoWindow().findViewById(R.id.custom_image_bubble_image)).getDrawable();
					return DLProp.getImageLoader().getDiscCache().get(BASE + "/foto/" + titolo.toLowerCase() + ".png").exists()
							&& d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
				}
			});
		}
		Marker forcella = marker(mappa, "Forcella");
		mappa.tapMarker(forcella);
		BitmapDrawable immagine = (BitmapDrawable) ((ImageView) forcella.getInfoWindow().findViewById(R.id.custom_image_bubble_image)).getDrawable();
		// The bitmap shown must be decoded from Forcella's cache file, not from Lago's;
		// ShadowBitmap records the path a bitmap was created from.
		assertEquals(DLProp.getImageLoader().getDiscCache().get(BASE + "/foto/forcella.png").getPath(), shadowOf(immagine.getBitmap()).getCreatedFromPath());
	}

	/** A route with an empty track, no position and only a POI of a hidden category: the map opens, empty. */
	@Test
	public void nessunPuntoECategoriaNascosta() throws Exception {
		SQLiteDatabase db = dbBase();
		// Category 203 has visibile "false", and place 1006 in it is the route's only place
		// through percorso_luogo.
		riga(db, "categoria_luogo", "id", 203, "nome", "Chiusi", "id_area_menu", 101, "visibile", "false");
		riga(db, "luogo", "id", 1006, "nome", "Malga Chiusa", "lat", 46.3, "lng", 12.1, "visibile", "true", "id_categoria_luogo", 203);
		// Route 2004 has lat and lng 0 and a KML Document with no placemarks, so there is no
		// track, no KML point and no position.
		riga(db, "percorso", "id", 2004, "nome", "Da tracciare", "lat", 0, "lng", 0, "kml", "<kml><Document></Document></kml>".getBytes(StandardCharsets.UTF_8),
				"id_area_menu", 102, "id_categoria_percorso", 301);
		riga(db, "percorso_luogo", "id_percorso", 2004, "id_luogo", 1006);
		avvia(db);
		// The map is opened straight from an intent carrying id_percorso 2004, skipping the
		// screens before it.
		Intent intent = new Intent(contesto(), PercorsoMappaActivity.class).putExtra("id_percorso", 2004);
		// Zero markers means neither the hidden place nor a route marker is added, and building
		// the activity must not throw.
		assertEquals(0, mappa(Robolectric.buildActivity(PercorsoMappaActivity.class, intent).setup().get()).getMarkers().size());
	}

	/** Point placemarks vs LineString tracks, the image from the description, a trailing zero byte. */
	@Test
	public void kmlPuntiTracceEZeroFinale() {
		// A zero byte follows the XML; the parse must still succeed and give the same placemarks.
		byte[] kml = (KML + "\0").getBytes(StandardCharsets.UTF_8);
		NavigationDataSet dati = ObjectLoader.getKmlSax(kml);
		// Only the LineString placemark counts as a route; its coordinates stay one raw string of
		// longitude,latitude,altitude triples split by spaces.
		assertEquals(1, dati.getRoutePlacemarks().size());
		assertEquals("Traccia", dati.getRoutePlacemarks().get(0).getTitle());
		assertEquals("12.18,46.37,0 12.19,46.38,0 12.20,46.39,0", dati.getRoutePlacemarks().get(0).getCoordinates());
		// The two Point placemarks keep their KML order; the first takes its image path from the
		// img in its description, and the second, which has none, gives null rather than an empty
		// string.
		assertEquals(2, dati.getPlacemarks().size());
		assertEquals(BASE + "/foto/forcella.png", dati.getPlacemarks().get(0).getImagePath());
		assertEquals("12.19,46.38,0", dati.getPlacemarks().get(0).getCoordinates());
		assertNull(dati.getPlacemarks().get(1).getImagePath());

		// Here alt comes before src and the path is relative: the src value is taken as written,
		// wherever the attribute stands. With no LineString the route list is empty, not null.
		dati = ObjectLoader.getKmlSax(("<kml><Placemark><name>Malga</name><description>&lt;img alt='m' src='/m.png'&gt;</description>"
				+ "<Point><coordinates>12.1,46.2,0</coordinates></Point></Placemark></kml>").getBytes(StandardCharsets.UTF_8));
		assertEquals("/m.png", dati.getPlacemarks().get(0).getImagePath());
		assertEquals(0, dati.getRoutePlacemarks().size());
	}
}
