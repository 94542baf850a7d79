/*
 * Serializable category record: a numeric id, the menu area it belongs to, a display name, a
 * visibility flag and a map icon string, each with a getter and setter.
 */
package it.icontact.android.dolomitilive2.entities;

import java.io.Serializable;

public class Categoria implements Serializable {
	
	private int id;
	private int id_area_menu;
	private String nome;
	private boolean visible;
	private String icona_mappa;
	
	/**
	 * Arguments come as id, name, menu area, visibility, icon, which is not the field order, so
	 * callers must keep to this sequence.
	 */
	public Categoria(int id, String nome, int id_area_menu, boolean visible, String icona) {
		this.id = id;
		this.nome = nome;
		this.id_area_menu = id_area_menu;
		this.visible = visible;
		this.icona_mappa = icona;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public int getId_area_menu() {
		return id_area_menu;
	}

	public void setId_area_menu(int id_area_menu) {
		this.id_area_menu = id_area_menu;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getIcona_mappa() {
		return icona_mappa;
	}

	public void setIcona_mappa(String icona_mappa) {
		this.icona_mappa = icona_mappa;
	}

}
