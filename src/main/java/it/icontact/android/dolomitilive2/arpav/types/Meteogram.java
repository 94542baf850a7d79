/*
 * Holds a meteogram's zone id and name, read from a string map, and a list of Slot objects
 * supplied later through setlistOfSlot. The constructor only runs init, so the slot list stays
 * null until that setter is called.
 */
package it.icontact.android.dolomitilive2.arpav.types;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class Meteogram implements Serializable {

	private static final long serialVersionUID = 1L;
	private String zoneid;
	private String name;
	LinkedList<Slot> listOfSlot;

	public Meteogram(Map<String, String> data) {
		init(data);
	}

	public LinkedList<Slot> getListOfSlot() {
		return listOfSlot;
	}

	// GET and SET

	public String getZoneid() {
		return zoneid;
	}

	public void setZoneid(String zoneid) {
		this.zoneid = zoneid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setlistOfSlot(LinkedList<Slot> listOfSlot) {
		this.listOfSlot = listOfSlot;
	}

	// INITIALIZATION

	public void init(Map<String, String> data) {

		// Key "zoneid" sets the zone id, and the value of any other key overwrites name, so with
		// several other keys the last one iterated wins.
		Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			if (pairs.getKey().equals("zoneid")) {
				setZoneid(pairs.getValue());
			} else {
				setName(pairs.getValue());
			}
		}
	}
}
