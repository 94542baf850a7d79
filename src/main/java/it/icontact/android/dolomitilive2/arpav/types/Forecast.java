/*
 * Immutable title and text for one forecast; Serializable so it is saved inside Bulletin maps.
 */
package it.icontact.android.dolomitilive2.arpav.types;

import java.io.Serializable;

/**
 * The bulletin's text for one slot.
 */
public class Forecast implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String text;

	public Forecast(String title, String text) {
		this.title = title;
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
