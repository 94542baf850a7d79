/*
 * Serializable feed category that keeps only an id, a name and a menu area id, each with a getter
 * and setter.
 */
package it.icontact.android.dolomitilive2.entities;

import java.io.Serializable;

public class CategoriaFeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int id_area_menu;
	private String nome;
	
	/**
	 * As in Categoria, the name comes before the menu area in the argument list.
	 */
	public CategoriaFeed(int id, String nome, int id_area_menu, Boolean visibile) {
		this.id = id;
		this.nome = nome;
		this.id_area_menu = id_area_menu;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId_area_menu() {
		return id_area_menu;
	}

	public void setId_area_menu(int id_area_menu) {
		this.id_area_menu = id_area_menu;
	}
	
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

}
