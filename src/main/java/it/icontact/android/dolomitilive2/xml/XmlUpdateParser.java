/*
 * Fetches and parses the update answer once, in the constructor, with a DOM parser, and keeps the
 * flag and file name for the getters. Nothing is fetched again, so a new check needs a new
 * instance.
 */
package it.icontact.android.dolomitilive2.xml;

import it.icontact.android.dolomitilive2.util.LogUtil;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads the update answer of the content server:
 * <aggiornamento><aggiornabile>true|false</aggiornabile><file>name</file></aggiornamento>
 */
public class XmlUpdateParser {

	private Boolean canBeUpdated = false;
	private String downloadFilename;

	/**
	 * Throws when the answer at the URL can't be read or parsed.
	 */
	public XmlUpdateParser(URL url) throws Exception {
		InputStream in = url.openStream();
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(in);
			// Anything but a case-insensitive "true", including a missing tag (null), gives false.
			canBeUpdated = Boolean.parseBoolean(text(doc, "aggiornabile"));
			downloadFilename = text(doc, "file");
			LogUtil.d(this, "Aggiornabile: " + canBeUpdated + " | file: " + downloadFilename);
		} finally {
			// In finally, so a parse failure still closes the stream.
			in.close();
		}
	}

	private static String text(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		// A missing tag gives null instead of throwing; only the first match counts, and its text
		// is trimmed.
		if (nodes.getLength() == 0)
			return null;
		return nodes.item(0).getTextContent().trim();
	}

	public Boolean getCanBeUpdated() {
		return canBeUpdated;
	}

	public String getDownloadFilename() {
		return downloadFilename;
	}
}
