/*
 * Holds a menu section's id, name, icon path and colour string exactly as given; the class neither
 * resolves the icon file nor parses the colour.
 */
package it.icontact.android.dolomitilive2.entities;

/**
 * A section of an area's menu: its icon is a path under the external files dir, or "_ARPAV" for
 * the weather row, and its colour a "#RRGGBB" string.
 */
public class Sezione {

	private int id;
	private String nome;
	private String icona;
	private String colore;

	public Sezione(int id, String nome, String icona, String colore) {
		this.id = id;
		this.nome = nome;
		this.icona = icona;
		this.colore = colore;
	}

	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getIcona() {
		return icona;
	}

	public String getColore() {
		return colore;
	}

}
