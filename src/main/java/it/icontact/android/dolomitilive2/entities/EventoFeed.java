/*
 * Carries one feed item between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order (title, description, link, date, image
 * path), because a Parcel holds no field names. CREATOR is the static hook the framework uses to
 * rebuild the object. The immagine Bitmap stays in memory only and is null after unparcelling.
 */
package it.icontact.android.dolomitilive2.entities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One item of an RSS feed. imagePath is the first image of the description, set by the list.
 */
public class EventoFeed implements Parcelable {

	private String titolo;
	private String descrizione;
	private Uri link;
	private Date pubDate;
	private String imagePath;
	private Bitmap immagine;

	public EventoFeed(String titolo, String descrizione, Uri link, Date pubDate) {
		this.titolo = titolo;
		this.descrizione = descrizione;
		this.link = link;
		this.pubDate = pubDate;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them; the Bitmap is not sent.
	 */
	public EventoFeed(Parcel in) {
		this.titolo = in.readString();
		this.descrizione = in.readString();
		// Uri's own class loader is passed so the Uri can be recreated from the Parcel.
		this.link = in.readParcelable(Uri.class.getClassLoader());
		// The date travels as a Serializable; a null date written by writeSerializable is read
		// back as null.
		this.pubDate = (Date) in.readSerializable();
		this.imagePath = in.readString();
	}

	public String getTitolo() {
		return titolo;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public Date getPubdate() {
		return pubDate;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getImmagine() {
		return immagine;
	}

	/** PARCELABLE IMPLEMENTATION **/

	public static final Parcelable.Creator<EventoFeed> CREATOR = new Parcelable.Creator<EventoFeed>() {

		@Override
		public EventoFeed createFromParcel(Parcel source) {
			return new EventoFeed(source);
		}

		@Override
		public EventoFeed[] newArray(int size) {
			return new EventoFeed[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because none of the written fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.titolo);
		dest.writeString(this.descrizione);
		dest.writeParcelable(this.link, flags);
		dest.writeSerializable(this.pubDate);
		dest.writeString(this.imagePath);
	}

}
