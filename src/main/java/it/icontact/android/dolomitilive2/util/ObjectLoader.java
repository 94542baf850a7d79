/*
 * Turns stored data into app objects: getPercorso reads one route (Percorso) from the database
 * query manager's cursor, and getKmlSax parses KML bytes into a NavigationDataSet with a SAX
 * handler. Both return null when there is nothing to build: an empty cursor, or any exception
 * during parsing.
 */
package it.icontact.android.dolomitilive2.util;

import android.database.Cursor;
import android.util.Log;

import it.icontact.android.dolomitilive2.entities.Percorso;
import it.icontact.android.dolomitilive2.kml.NavigationDataSet;
import it.icontact.android.dolomitilive2.kml.NavigationSaxHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ObjectLoader {

	private static final String TAG = "ObjectLoader";
	
	/**
	 * Only the first row is read. The method returns null when
	 * the cursor is empty. Columns 11 and 12 are read as blobs.
	 */
	public static Percorso getPercorso(int idPercorso) {
		Cursor c = DLProp.getDbQueryManager().getPercorso(idPercorso);
		// On an empty cursor this leaves it after the last row, so isAfterLast below is true and
		// null is returned.
		c.moveToFirst();
		Percorso toReturn = null;
		if (!c.isAfterLast()) {
			toReturn = new Percorso(idPercorso,c.getString(0),c.getString(1),c.getString(2),
									c.getString(3), c.getInt(4),c.getBlob(11),c.getString(5),
									c.getBlob(12),c.getFloat(7),c.getFloat(8),c.getInt(6));				
		}
		c.close();
		return toReturn;
	}
	
	public static NavigationDataSet getKmlSax(byte[] kml){

		int kmlLength = kml.length;
		// The array must hold at least one byte, because an empty one makes this index -1 and
		// throws before the try below.
		Byte lastB = kml[kmlLength-1];
		Log.d(TAG,"lastByte: "+lastB);
		byte[] newkml;
		// strip a trailing zero byte before parsing
		if (lastB == 0){
			// For example, five bytes ending in zero give a four-byte copy of the first four.
			newkml = new byte[kmlLength-1];
			Log.d(TAG,"lastByte is zero");
			for (int i = 0; i < kmlLength-1; i++) {
				newkml[i] = kml[i];
			}
		} else{
			newkml = kml;
		}
		NavigationDataSet navigationDataSet = null;
		try {
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			NavigationSaxHandler navSax2Handler = new NavigationSaxHandler();
			xr.setContentHandler(navSax2Handler);

			/* Parse provided xml */
			InputSource is = new InputSource(new ByteArrayInputStream(newkml));
			// The bytes are read as UTF-8 whatever the document itself declares.
			is.setEncoding("UTF-8");
		    xr.parse(is);
			navigationDataSet = navSax2Handler.getParsedData();
			Log.d(TAG, "navigationDataSet: "+navigationDataSet.toString());
			
		} catch (Exception e) {
			Log.d(TAG, "error with kml: "+e.toString());
		}

		return navigationDataSet;
	}
}
