/*
 * Immutable name and value read from one plist row dict, Serializable so it is saved inside
 * meteograms; toString gives "name: value", for example "Vento: 10".
 */
package it.icontact.android.dolomitilive2.arpav.types;

import java.io.Serializable;

/**
 * One line of a meteogram slot: what it measures and its value.
 */
public class Row implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String value;

	public Row(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + ": " + value;
	}
}
