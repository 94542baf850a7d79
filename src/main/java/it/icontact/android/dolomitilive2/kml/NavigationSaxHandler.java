/*
 * Receives SAX events for a KML file and gathers its placemarks into one NavigationDataSet.
 * startElement opens a Placemark and tracks whether the parser is inside a Point or a LineString;
 * characters collects text in buffer. endElement copies that text into the current placemark and,
 * at the Placemark's end, files it by the kind of geometry its coordinates came from. A placemark
 * with neither Point nor LineString coordinates is dropped.
 */
package it.icontact.android.dolomitilive2.kml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a NavigationDataSet from a KML document: Placemarks with a Point go to getPlacemarks(),
 * those with a LineString to getRoutePlacemarks().
 */
public class NavigationSaxHandler extends DefaultHandler {

	/**
	 * Captures the src of an img tag in single or double quotes; for example, <img class="x"
	 * src='a.jpg'> gives a.jpg.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");

	private NavigationDataSet navigationDataSet = new NavigationDataSet();
	private Placemark placemark;
	private boolean inPoint = false;
	private boolean inLineString = false;
	/**
	 * isPoint and isLineString record where the placemark's coordinates came from, while inPoint
	 * and inLineString only say where the parser is now.
	 */
	private boolean isPoint = false;
	private boolean isLineString = false;
	/**
	 * Text of the current element; characters() may deliver it in several pieces.
	 */
	private StringBuilder buffer = new StringBuilder();

	public NavigationDataSet getParsedData() {
		return navigationDataSet;
	}

	private static String name(String localName, String qName) {
		String n = (localName != null && localName.length() > 0) ? localName : qName;
		// Strips a namespace prefix, so kml:Placemark becomes Placemark; with no colon indexOf
		// returns -1 and the whole name is kept.
		return n.substring(n.indexOf(':') + 1);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String tag = name(localName, qName);
		// Cleared at every start tag, so at an end tag the buffer holds only the text since the
		// last start tag, such as the text of name.
		buffer.setLength(0);
		if (tag.equals("Placemark")) {
			placemark = new Placemark();
			isPoint = false;
			isLineString = false;
		} else if (tag.equals("Point")) {
			inPoint = true;
		} else if (tag.equals("LineString")) {
			inLineString = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String tag = name(localName, qName);
		// Elements outside any Placemark, such as a Document's name, are ignored.
		if (placemark == null)
			return;
		if (tag.equals("name")) {
			placemark.setTitle(buffer.toString().trim());
		} else if (tag.equals("description")) {
			String description = buffer.toString().trim();
			placemark.setDescription(description);
			Matcher matcher = IMG_SRC.matcher(description);
			if (matcher.find())
				placemark.setImagePath(matcher.group(1));
		} else if (tag.equals("coordinates") && (inPoint || inLineString)) {
			placemark.setCoordinates(buffer.toString().trim());
			// If both flags are set, the LineString check at the Placemark's end takes precedence.
			isPoint = inPoint;
			isLineString = inLineString;
		} else if (tag.equals("Point")) {
			inPoint = false;
		} else if (tag.equals("LineString")) {
			inLineString = false;
		} else if (tag.equals("Placemark")) {
			if (isLineString)
				navigationDataSet.addRoutePlacemark(placemark);
			else if (isPoint)
				navigationDataSet.addPlacemark(placemark);
			placemark = null;
		}
	}
}
