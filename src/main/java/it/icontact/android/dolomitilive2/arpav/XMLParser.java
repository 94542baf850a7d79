/*
 * Streams the bulletin XML with a pull parser into Bulletin objects and publishes them through
 * DLProp, or puts the last saved bulletins back on any exception. Each bollettino start tag opens
 * a new current Bulletin and each later previsione is appended to it, so every forecast belongs to
 * the nearest bollettino before it.
 */
package it.icontact.android.dolomitilive2.arpav;

import android.content.Context;
import android.util.Xml;

import it.icontact.android.dolomitilive2.arpav.types.Bulletin;
import it.icontact.android.dolomitilive2.arpav.types.Forecast;
import it.icontact.android.dolomitilive2.util.DLProp;
import it.icontact.android.dolomitilive2.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the bulletin file:
 * <bollettini><bollettino id="..."><previsione titolo="...">testo</previsione>...</bollettino></bollettini>
 */
public class XMLParser {

	/**
	 * True when the file parsed: the bulletins, keyed by id, go to DLProp.setBulletins.
	 * Otherwise the saved bulletins go back to DLProp.
	 */
	public static boolean getXML(Context c, String path) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			Map<String, Object> bollettini = new HashMap<String, Object>();
			Bulletin b = null;
			int evento = p.getEventType();
			while (evento != XmlPullParser.END_DOCUMENT) {
				if (evento == XmlPullParser.START_TAG) {
					if (p.getName().equals("bollettino")) {
						b = new Bulletin(p.getAttributeValue(null, "id"));
						// The bulletin is stored at once and then filled in place through b; a
						// repeated id replaces the earlier bulletin.
						bollettini.put(b.getId(), b);
					} else if (p.getName().equals("previsione")) {
						String titolo = p.getAttributeValue(null, "titolo");
						// The title is read first, because attributes are readable only on the
						// start tag; nextText then takes the text and the end tag, so the loop's
						// p.next() goes on after </previsione>.
						b.getListOfForecast().add(new Forecast(titolo, p.nextText().trim()));
					}
				}
				evento = p.next();
			}
			in.close();
			DLProp.setBulletins(c, bollettini);
			return true;
		} catch (Exception e) {
			LogUtil.e("XMLParser", "Bollettino non leggibile " + path + ": " + e);
			if (in != null) {
				try { in.close(); } catch (Exception ex) {}
			}
			DLProp.updateBulletins(ArpavUtil.getSavedBulletins(c));
			return false;
		}
	}
}
