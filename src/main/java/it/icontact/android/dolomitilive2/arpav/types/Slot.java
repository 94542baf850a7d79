/*
 * Wraps one list of Row objects, keeping the same list reference the caller passed in.
 */
package it.icontact.android.dolomitilive2.arpav.types;

import java.io.Serializable;
import java.util.LinkedList;

public class Slot implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	LinkedList<Row> listOfRows;

	public Slot(LinkedList<Row> lista) {
		this.listOfRows = lista;
	}

	public LinkedList<Row> getListOfRows() {
		return listOfRows;
	}

}
