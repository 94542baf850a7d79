/*
 * Mutable holder that the SAX handler fills field by field as each child element ends; coordinates
 * stay the raw trimmed text, for example "11.9,46.5,0" for a Point, and are not split into numbers
 * here.
 */
package it.icontact.android.dolomitilive2.kml;

/**
 * A KML Placemark: its name, description, the text of its Point or LineString coordinates and the
 * first image of the description (null when there is none).
 */
public class Placemark {

	private String title;
	private String description;
	private String coordinates;
	private String imagePath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String toString() {
		return title + " | " + coordinates + " | " + imagePath;
	}
}
