/*
 * Serializable info entry with a title, content, its own id and the id of its info category; only
 * title and content can be read back.
 */
package it.icontact.android.dolomitilive2.entities;

import java.io.Serializable;

public class Info implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private int id;
	private int id_categoria_info;

	public Info(String title, String content, int id, int id_categoria_info) {
		this.title = title;
		this.content = content;
		this.id = id;
		this.id_categoria_info = id_categoria_info;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

}
