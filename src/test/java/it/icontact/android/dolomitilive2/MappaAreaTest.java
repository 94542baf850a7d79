/*
 * Opens the global map from row 5 of the Zoldo area page and checks its markers and the info
 * window that leads to a place page. It also checks the map-type dialog and the category filter,
 * whose result is fed back into the map. The buttons under the map are reached by their position
 * in the view tree, not by id. The filter flow captures the request Intent before opening the
 * filter, then hands the filter's result back with receiveResult.
 */
package it.icontact.android.dolomitilive2;

import static it.icontact.android.dolomitilive2.Ambiente.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.treeview.FilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The area map with its markers, info window and map type, and the category filter. */
@RunWith(RobolectricTestRunner.class)
public class MappaAreaTest extends Ambiente {

	/** Zoldo's area page, then its MAPPA row (after Meteo and the four other sections). */
	private static GlobalMapActivity apriMappa() throws Exception {
		AreaActivity area = zoldo(dbBase());
		tocca((ListView) area.findViewById(R.id.area_listView), 5);
		return apri(area, GlobalMapActivity.class);
	}

	private static GoogleMap mappa(GlobalMapActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.global_map)).getMap();
	}

	/** The buttons under the map: 0 map type, 1 filter. */
	private static void premi(GlobalMapActivity a, int bottone) {
		// The first child of the content frame is the root, and its second child holds the
		// buttons, picked by index.
		ViewGroup radice = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) radice.getChildAt(1)).getChildAt(bottone).performClick();
	}

	/**
	 * Joins the marker titles in the map's marker order, each followed by ";". Returns an empty
	 * string when there are no markers.
	 */
	private static String titoli(GoogleMap mappa) {
		String s = "";
		for (Marker m : mappa.getMarkers()) {
			s += m.getTitle() + ";";
		}
		return s;
	}

	@Test
	public void markerInfoWindowETipoMappa() throws Exception {
		GlobalMapActivity attivita = apriMappa();
		GoogleMap mappa = mappa(attivita);
		// categories by name; the place without coordinates is left out
		assertEquals("Hotel Pelmo;Albergo Civetta;Rifugio Coldai;", titoli(mappa));
		Marker pelmo = mappa.getMarkers().get(0);
		assertEquals(46.37, pelmo.getPosition().latitude, 1e-4);
		assertEquals(12.18, pelmo.getPosition().longitude, 1e-4);

		// Tapping the third marker and then its info window opens that place's page.
		mappa.tapMarker(mappa.getMarkers().get(2));
		mappa.tapInfoWindow(mappa.getMarkers().get(2));
		LuogoActivity luogo = apri(attivita, LuogoActivity.class);
		assertEquals("Rifugio Coldai", ((TextView) luogo.findViewById(R.id.luogo_txt_title)).getText().toString());

		premi(attivita, 0);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// List positions are the map type minus one, and the checked one is hybrid, the type the
		// map starts with.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID - 1, dialogo.getListView().getCheckedItemPosition());
		// Item 1, by the same minus-one mapping, selects satellite, which the reopened dialog then
		// shows checked.
		shadowOf(dialogo).clickOnItem(1);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mappa.getMapType());
		premi(attivita, 0);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE - 1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	/** Opens the filter from the map, presses `bottoni`, taps the checkbox of category `spunta` (-1: none), OK, and hands the result back. */
	private static void filtra(GlobalMapActivity mappa, int[] bottoni, int spunta) {
		premi(mappa, 1);
		// peek leaves the Intent in the queue for apri, and keeps the request to deliver the
		// result against.
		Intent richiesta = shadowOf(mappa).peekNextStartedActivity();
		FilterActivity filtro = apri(mappa, FilterActivity.class);
		for (int b : bottoni) {
			filtro.findViewById(b).performClick();
			// idle() after each button lets the list reflect it before the next one.
			idle();
		}
		ExpandableListView lista = (ExpandableListView) filtro.findViewById(R.id.listView);
		assertEquals("Sezione LUOGHI", lista.getExpandableListAdapter().getGroup(0));
		if (spunta >= 0) {
			// Child 1 + spunta, because child 0 of the expanded list is the group row "Sezione
			// LUOGHI".
			lista.getChildAt(1 + spunta).findViewById(R.id.tree_list_checkbox).performClick();
		}
		filtro.findViewById(R.id.tree_filter_btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(filtro).getResultCode());
		// Delivers the filter's result as if it had returned, and idle() lets the map redraw its
		// markers.
		shadowOf(mappa).receiveResult(richiesta, Activity.RESULT_OK, shadowOf(filtro).getResultIntent());
		idle();
	}

	@Test
	public void filtroNessunaTutteEOk() throws Exception {
		GlobalMapActivity attivita = apriMappa();
		filtra(attivita, new int[] { R.id.tree_filter_btn_select_none }, -1);
		// With no category selected the map shows no markers, and a toast asks for at least one.
		assertEquals("", titoli(mappa(attivita)));
		assertEquals("Selezionare almeno una categoria", ShadowToast.getTextOfLatestToast());

		// all, then Rifugi (the second category) unchecked
		filtra(attivita, new int[] { R.id.tree_filter_btn_select_all }, 1);
		// Rifugio Coldai, the only place under Rifugi, disappears, and both hotels stay.
		assertEquals("Hotel Pelmo;Albergo Civetta;", titoli(mappa(attivita)));
	}
}
