/*
 * Serializable route category carrying an id, a name, a menu area id, a boxed visibility flag and
 * an optional Bitmap image that only the five-argument constructor sets.
 */
package it.icontact.android.dolomitilive2.entities;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CategoriaPercorsi implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private int id;
	private int id_area_menu;
	private Boolean visible;
	private String nome;
	private Bitmap immagine;
	
	public CategoriaPercorsi(int id, String nome, int id_area_menu, Boolean visible){
		this.id = id;
		this.id_area_menu = id_area_menu;
		this.nome = nome;
		this.visible = visible;
	}
	
	/**
	 * Delegates to the four-argument constructor so the shared fields are set in one place, then
	 * adds the image.
	 */
	public CategoriaPercorsi(int id, String nome,
			int id_area_menu, Boolean visible, Bitmap immagine) {
		this(id, nome, id_area_menu, visible);
		this.immagine = immagine;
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

	/**
	 * Returns the boxed flag as stored, so it is null when null was passed in, and unboxing it in
	 * a condition would then throw NullPointerException.
	 */
	public Boolean isVisible() {
		return visible;
	}

	public void setVisibility(Boolean visible) {
		this.visible = visible;
	}
	
}
