/*
 * Turns the meteogram plist into Meteogram objects and publishes them through DLProp. getPlist
 * opens the file and puts the pull parser on the top array; the recursive leggiValore then builds
 * a tree of Maps, Lists and Strings, which getPlist walks zone by zone into Slots of Rows. Any
 * failure along the way, from a missing file to a wrong cast, ends in the catch, which puts back
 * the last saved meteograms instead.
 */
package it.icontact.android.dolomitilive2.arpav;

import android.content.Context;
import android.util.Xml;

import it.icontact.android.dolomitilive2.arpav.types.Meteogram;
import it.icontact.android.dolomitilive2.arpav.types.Row;
import it.icontact.android.dolomitilive2.arpav.types.Slot;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads the meteograms plist: an array of zone dicts, each with the strings zoneid and name and
 * the array "slots"; a slot is an array of row dicts with the strings name and value.
 */
public class PLISTParser {

	/**
	 * True when the file parsed: one Meteogram per zone, keyed by zoneid, goes to
	 * DLProp.setMeteograms. Otherwise the saved meteograms go back to DLProp.
	 */
	@SuppressWarnings("unchecked")
	public static boolean getPlist(Context c, String path) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			// nextTag skips the whitespace between tags; the two calls leave the parser on the
			// root array's start tag, as leggiValore expects.
			p.nextTag(); // <plist>
			p.nextTag(); // <array>
			List<Object> zone = (List<Object>) leggiValore(p);
			in.close();

			Map<String, Object> meteogrammi = new HashMap<String, Object>();
			for (Object z : zone) {
				Map<String, Object> dict = (Map<String, Object>) z;
				// Only the zone's string entries, such as zoneid and name, go to Meteogram; the
				// nested slots list is read separately below.
				Map<String, String> dati = new HashMap<String, String>();
				for (Map.Entry<String, Object> e : dict.entrySet()) {
					if (e.getValue() instanceof String) {
						dati.put(e.getKey(), (String) e.getValue());
					}
				}
				LinkedList<Slot> slots = new LinkedList<Slot>();
				// Slots and their rows keep the order of the file, since both lists keep insertion
				// order.
				for (Object s : (List<Object>) dict.get("slots")) {
					LinkedList<Row> righe = new LinkedList<Row>();
					for (Object r : (List<Object>) s) {
						Map<String, Object> riga = (Map<String, Object>) r;
						righe.add(new Row((String) riga.get("name"), (String) riga.get("value")));
					}
					slots.add(new Slot(righe));
				}
				Meteogram m = new Meteogram(dati);
				m.setlistOfSlot(slots);
				// Zones with the same zoneid overwrite each other, and the last one in the file
				// wins.
				meteogrammi.put(m.getZoneid(), m);
			}
			DLProp.setMeteograms(c, meteogrammi);
			return true;
		} catch (Exception e) {
			LogUtil.e("PLISTParser", "Meteogrammi non leggibili " + path + ": " + e);
			if (in != null) {
				try { in.close(); } catch (Exception ex) {}
			}
			// Falls back to the map saved by ArpavUtil, which is null when nothing was ever saved.
			DLProp.updateMeteograms(ArpavUtil.getSavedMeteograms(c));
			return false;
		}
	}

	/**
	 * Reads the value whose start tag the parser is on: dict -> Map, array -> List, any other
	 * element -> its text. Leaves the parser on the value's end tag.
	 */
	private static Object leggiValore(XmlPullParser p) throws Exception {
		// Example: <array><dict><key>name</key><string>Alto</string></dict></array> gives a List
		// that holds one Map {name=Alto}.
		String tag = p.getName();
		if (tag.equals("dict")) {
			Map<String, Object> dict = new HashMap<String, Object>();
			String chiave = null;
			// The loop ends on the dict's own end tag because each nested value leaves the parser
			// on its end tag; each value is stored under the key read most recently.
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if (p.getName().equals("key")) {
					chiave = p.nextText();
				} else {
					dict.put(chiave, leggiValore(p));
				}
			}
			return dict;
		} else if (tag.equals("array")) {
			List<Object> lista = new ArrayList<Object>();
			while (p.nextTag() == XmlPullParser.START_TAG) {
				lista.add(leggiValore(p));
			}
			return lista;
		}
		// nextText reads the element's text and moves to its end tag, which keeps the end-tag
		// rule; an empty element such as <true/> gives an empty string.
		return p.nextText();
	}
}
