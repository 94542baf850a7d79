/*
 * Serializable info category with its id, name, the id of its menu area and a visibility flag;
 * only id and name can be read back.
 */
package it.icontact.android.dolomitilive2.entities;

import java.io.Serializable;

public class CategoriaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String nome;
	private int id_area_menu;
	private boolean visibile;

	public CategoriaInfo(int id, String nome, int id_area_menu, boolean visibile) {
		this.id = id;
		this.nome = nome;
		this.id_area_menu = id_area_menu;
		this.visibile = visibile;
	}

	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

}
