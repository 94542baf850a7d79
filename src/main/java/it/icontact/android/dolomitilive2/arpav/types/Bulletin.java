/*
 * Holds a bulletin's id and an ordered, mutable list of forecasts that the XML parser appends to
 * through getListOfForecast; Serializable so whole bulletin maps can be saved to disk.
 */
package it.icontact.android.dolomitilive2.arpav.types;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A weather bulletin: its id and its forecasts, one per meteogram slot.
 */
public class Bulletin implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private ArrayList<Forecast> listOfForecast = new ArrayList<Forecast>();

	public Bulletin(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public ArrayList<Forecast> getListOfForecast() {
		return listOfForecast;
	}
}
