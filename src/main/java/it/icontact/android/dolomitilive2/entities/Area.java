/*
 * Serializable pair of an area's numeric id and name, fixed at construction and read only through
 * its getters.
 */
package it.icontact.android.dolomitilive2.entities;

import java.io.Serializable;

public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String nome;

	public Area(int id, String nome) {
		this.id = id;
		this.nome = nome;
	}

	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

}
