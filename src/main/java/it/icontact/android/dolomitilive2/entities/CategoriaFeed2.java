/*
 * Holds one feed category row; all fields are fixed by the constructor, and only the feed URL can
 * be read back, through getUrl.
 */
package it.icontact.android.dolomitilive2.entities;

/**
 * A feed row: rowid is the SQLite row key, url the address of the RSS feed.
 */
public class CategoriaFeed2 {

	private int rowid;
	private int id;
	private String titolo;
	private String url;
	private boolean visibile;

	public CategoriaFeed2(int rowid, int id, String titolo, String url, boolean visibile) {
		this.rowid = rowid;
		this.id = id;
		this.titolo = titolo;
		this.url = url;
		this.visibile = visibile;
	}

	public String getUrl() {
		return url;
	}

}
