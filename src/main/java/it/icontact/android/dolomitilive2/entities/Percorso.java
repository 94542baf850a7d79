/*
 * Models a route with a name, start and end points, difficulty, length, duration, description, KML
 * bytes, coordinates, an optional image and an optional distance. Instances cross Android
 * component boundaries as Parcelables. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, and only the scalar and text fields travel, so kml, immagine and
 * distanza come back null. The has* methods tell callers which optional parts are usable. The
 * nested PercorsoComparator sorts by length, duration or distance, and can reverse an order or
 * chain several.
 */
package it.icontact.android.dolomitilive2.entities;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class Percorso implements Parcelable, Comparable<Percorso> {

	private static final String TAG = "Percorso";
	private Integer id;
	private String nome;
	private String partenza;
	private String arrivo;
	private String difficolta;
	/**
	 * Length and duration default to 0, which the comparators treat as unknown and sort last.
	 */
	private Integer lunghezza = 0;
	private byte[] kml;
	private String descrizione;
	private transient byte[] img;
	private transient Bitmap immagine;
	private Float lat;
	private Float lng;
	private Integer durata = 0;
	/**
	 * Stays null unless a constructor taking distanza or setDistanza supplies it, and
	 * DISTANZA_SORT treats null as unknown.
	 */
	private Double distanza;

	/**
	 * Base constructor that the longer overloads call first, before they add the image and/or the
	 * distance.
	 */
	public Percorso(int id, String nome, String partenza, String arrivo,
			String difficolta, int lunghezza, byte[] kml, String descrizione,
			byte[] img, Float lat, Float lng, int durata) {

		this.id = id;
		this.nome = nome;
		this.partenza = partenza;
		this.arrivo = arrivo;
		this.difficolta = difficolta;
		this.lunghezza = lunghezza;
		this.kml = kml;
		this.descrizione = descrizione;
		this.img = null;
		this.lat = lat;
		this.lng = lng;
		this.durata = durata;

		this.immagine = null;

	}
	
	public Percorso(int id, String nome, String partenza, String arrivo,
			String difficolta, int lunghezza, byte[] kml, String descrizione,
			byte[] img, Float lat, Float lng, int durata, Bitmap immagine) {
		this(id, nome, partenza, arrivo, difficolta, lunghezza, kml, descrizione, img, lat, lng, durata);
		this.immagine = immagine;
		
	}

	public Percorso(int id, String nome, String partenza, String arrivo,
			String difficolta, int lunghezza, byte[] kml, String descrizione,
			byte[] img, Float lat, Float lng, int durata, Bitmap immagine,
			double distanza) {
		this(id, nome, partenza, arrivo, difficolta, lunghezza, kml, descrizione, img, lat, lng, durata);
		this.immagine = immagine;
		this.distanza = distanza;
		
	}

	public Percorso(int id, String nome, String partenza, String arrivo,
			String difficolta, int lunghezza, byte[] kml, String descrizione,
			byte[] img, Float lat, Float lng, int durata, double distanza) {
		this(id, nome, partenza, arrivo, difficolta, lunghezza, kml, descrizione, img, lat, lng, durata);
		this.distanza = distanza;
					
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. kml is not in the parcel and
	 * starts as null, and immagine and distanza keep their default null.
	 */
	public Percorso(Parcel in) {

		this.id = in.readInt();
		this.nome = in.readString();
		this.partenza = in.readString();
		this.arrivo = in.readString();
		this.difficolta = in.readString();
		this.lunghezza = in.readInt();
		this.kml = null;
		this.descrizione = in.readString();
		this.img = null;
		this.lat = in.readFloat();
		this.lng = in.readFloat();
		this.durata = in.readInt();

	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getPartenza() {
		return partenza;
	}

	public void setPartenza(String partenza) {
		this.partenza = partenza;
	}

	public String getArrivo() {
		return arrivo;
	}

	public void setArrivo(String arrivo) {
		this.arrivo = arrivo;
	}

	public String getDifficolta() {
		return difficolta;
	}

	public void setDifficolta(String difficolta) {
		this.difficolta = difficolta;
	}

	public Integer getLunghezza() {
		return lunghezza;
	}

	public void setLunghezza(Integer lunghezza) {
		this.lunghezza = lunghezza;
	}

	public byte[] getKml() {
		return kml;
	}

	public void setKml(byte[] kml) {
		this.kml = kml;
	}

	/**
	 * @description Determines if the Percorso object has a KML file corresponding
	 * @return true if there is a KML on the object, false otherwise
	 */
	public Boolean hasKml(){
		// Returns false for a null array or one of 20 bytes or fewer. For example, a 15-byte array
		// is rejected and a 200-byte document is accepted.
		String s = null;
		Boolean result = false;
		
		if(kml==null){
			result = false;
		} else {
			s = new String(kml);
			if(kml==null || s.equals("") || kml.length <=20){ // a testa xml: <?xml version="1.0" encoding="UTF-8" standalone="yes"?> è lunga quasi 40 caratteri, un kml da 20 caratteri non può esistere
				result = false;
			} else 
				result = true;
		}
		return result;
	}
	
	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public Float getLat() {
		return lat;
	}

	public Float getLng() {
		return lng;
	}

	/**
	 * @description Determines if the Percorso object has a Georeferantiation
	 * @return true if there is a Georeferantiation on the object, false otherwise
	 */
	public Boolean hasGeoreferentiation(){

		// Returns false if either coordinate is null or both are exactly 0. A single zero, such as
		// lat 0 with lng 11.5, still returns true.
		if((lat == null) || (lng == null) || (lat==0 && lng==0) ){
		 return false;
		} else 
			return true;	
	}

	public Bitmap getImmagine() {
		return immagine;
	}

	public void setImmagine(Bitmap immagine) {
		this.immagine = immagine;
	}

	/**
	 * @description Determines if the Percorso object has an image
	 * @return true if there is an image on the object, false otherwise
	 */
	public Boolean hasImage(){
		
		if(immagine != null)
			return true;
		else
			return false;
	}
	
	@Override
	public int compareTo(Percorso another) {
		return 0;
	}

	public Integer getDurata() {
		return durata;
	}

	public void setDurata(Integer durata) {
		this.durata = durata;
	}

	public Double getDistanza() {
		return distanza;
	}

	public void setDistanza(Double distanza) {
		this.distanza = distanza;
	}

	/**
	 * Pipe-separated dump of the main text and number fields; kml, coordinates, image and distance
	 * are left out.
	 */
	public String toString() {
		return this.id + " | " 
				+ this.nome + " | "
				+ this.partenza + " | " 
				+ this.arrivo + " | "
				+ this.difficolta + " | " 
				+ this.lunghezza + " | "
					+ this.descrizione + " | " 
					+ this.durata + " | ";
				
	}

	/** PARCELABLE IMPLEMENTATION **/

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public Percorso createFromParcel(Parcel source) {
			return new Percorso(source);
		}

		// Lets the framework allocate typed arrays when it unparcels several routes.
		@Override
		public Percorso[] newArray(int size) {
			return new Percorso[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// id, lunghezza and durata are boxed Integers unboxed here, so a null set through their
		// setters makes this throw NullPointerException.
		dest.writeInt(this.id);
		dest.writeString(this.nome);
		dest.writeString(this.partenza);
		dest.writeString(this.arrivo);
		dest.writeString(this.difficolta);
		dest.writeInt(this.lunghezza);
		dest.writeString(this.descrizione);
		// A missing coordinate travels as 0, which hasGeoreferentiation also takes as unset.
		dest.writeFloat(this.lat != null ? this.lat : 0);
		dest.writeFloat(this.lng != null ? this.lng : 0);
		dest.writeInt(this.durata);

	}

	/** PERCORSO COMPARATOR CLASS **/

	public static enum PercorsoComparator implements Comparator<Percorso> {

		LUNGHEZZA_SORT {

			@Override
			public int compare(Percorso o1, Percorso o2) {

				// Non-positive lengths become Integer.MAX_VALUE so they sort last: lengths 0 and
				// 12 compare as MAX_VALUE against 12, putting 12 first. A null length throws when
				// unboxed.
				Integer i1 = o1.getLunghezza() > 0 ? o1.getLunghezza() : Integer.MAX_VALUE;
				Integer i2 = o2.getLunghezza() > 0 ? o2.getLunghezza() : Integer.MAX_VALUE;
				
				return i1.compareTo(i2);
			}
			
		},
		
		DURATA_SORT{

			@Override
			public int compare(Percorso o1, Percorso o2) {
				// Same rule for duration: 0 or a negative value counts as unknown and goes after
				// every positive duration.
				Integer i1 = o1.getDurata() > 0 ? o1.getDurata() : Integer.MAX_VALUE;
				Integer i2 = o2.getDurata() > 0 ? o2.getDurata() : Integer.MAX_VALUE;
				
				return i1.compareTo(i2);
				
			}
			
		},
		
		DISTANZA_SORT{

			@Override
			public int compare(Percorso o1, Percorso o2) {
				
				// The int is widened to double, so unknown or missing distances compare as
				// 2147483647.0 and sort after real ones.
				Double d1 = o1.getDistanza() != null && o1.getDistanza() > 0 ? o1.getDistanza() : Integer.MAX_VALUE;
				Double d2 = o2.getDistanza() != null && o2.getDistanza() > 0 ? o2.getDistanza() : Integer.MAX_VALUE;
				return d1.compareTo(d2);
				
			}
			
		};

		/**
		 * Negates the wrapped result to reverse the order. With the ascending sorts above, this
		 * also moves the unknown entries mapped to MAX_VALUE to the front.
		 */
		public static Comparator<Percorso> decending(final Comparator<Percorso> other) {
			return new Comparator<Percorso>() {
				@Override
				public int compare(Percorso o1, Percorso o2) {
					return -1 * other.compare(o1, o2); // risultati conrari della
														// comparazione
				}
			};
		}

		/**
		 * Tries each option in the given order and returns the first non-zero result, so
		 * (DURATA_SORT, LUNGHEZZA_SORT) sorts by duration and breaks ties by length. With no
		 * options, every pair compares equal.
		 */
		public static Comparator<Percorso> getComparator(
				final PercorsoComparator... multipleOptions) {

			return new Comparator<Percorso>() {
				@Override
				public int compare(Percorso o1, Percorso o2) {
					for (PercorsoComparator option : multipleOptions) {
						int result = option.compare(o1, o2);
						if (result != 0) {
							return result;
						}
					}
					return 0;
				}
			};

		}

	}


}
