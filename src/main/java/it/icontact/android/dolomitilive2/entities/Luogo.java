/*
 * Serializable value object for a place, filled entirely by the constructor except the image path,
 * which is set afterwards. compareTo orders places by the distanza they were given, so sorting a
 * list of Luogo puts the nearest first.
 */
package it.icontact.android.dolomitilive2.entities;

import java.io.Serializable;

/**
 * A place. Its natural order is by distanza ascending; places without coordinates carry 10000 and
 * so go last.
 */
public class Luogo implements Serializable, Comparable<Luogo> {

	private static final long serialVersionUID = 1L;

	private int id;
	private String nome;
	private String provincia;
	private String comune;
	private String indirizzo;
	private String telefono;
	private float lat;
	private float lng;
	private String descrizione;
	private String email;
	private boolean visibile;
	private String sito;
	/**
	 * Given to the constructor and only compared; the class never derives it from lat and lng.
	 */
	private double distanza;
	private String immaginePath;

	public Luogo(int id, String nome, String provincia, String comune,
			String indirizzo, String telefono, float lat, float lng,
			String descrizione, String email, boolean visibile, String sito,
			double distanza) {
		this.id = id;
		this.nome = nome;
		this.provincia = provincia;
		this.comune = comune;
		this.indirizzo = indirizzo;
		this.telefono = telefono;
		this.lat = lat;
		this.lng = lng;
		this.descrizione = descrizione;
		this.email = email;
		this.visibile = visibile;
		this.sito = sito;
		this.distanza = distanza;
	}

	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getComune() {
		return comune;
	}

	public String getIndirizzo() {
		return indirizzo;
	}

	public String getTelefono() {
		return telefono;
	}

	public float getLat() {
		return lat;
	}

	public float getLng() {
		return lng;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public String getEmail() {
		return email;
	}

	public String getSito() {
		return sito;
	}

	public double getDistanza() {
		return distanza;
	}

	public String getImmaginePath() {
		return immaginePath;
	}

	public void setImmaginePath(String immaginePath) {
		this.immaginePath = immaginePath;
	}

	/**
	 * True only for a non-null, non-empty path; a path of spaces still counts.
	 */
	public Boolean hasImagePath() {
		return immaginePath != null && immaginePath.length() > 0;
	}

	/**
	 * As Percorso's: only 0,0 together counts as unset.
	 */
	public Boolean hasGeoreferentiation() {
		// Example: lat 0 with lng 11.9 counts as georeferenced; only both exactly 0 does not.
		return !(lat == 0 && lng == 0);
	}

	@Override
	public int compareTo(Luogo another) {
		// Double.compare gives a total order: equal distances compare as 0 and NaN sorts after
		// every other value.
		return Double.compare(distanza, another.distanza);
	}

}
