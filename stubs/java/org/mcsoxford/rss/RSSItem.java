// Stand-in for android-rss's RSSItem: one entry of a feed read by ROME.
package org.mcsoxford.rss;

import android.net.Uri;

import java.util.Date;

public class RSSItem {
	private final String title;
	private final String description;
	private final Uri link;
	private final Date pubDate;

	RSSItem(String title, String description, Uri link, Date pubDate) {
		this.title = title;
		this.description = description;
		this.link = link;
		this.pubDate = pubDate;
	}

	public String getTitle() {
		return title;
	}

	/** The item's description HTML, or its content when the description is empty. */
	public String getDescription() {
		// android-rss returns the description alone and has a separate getter for content.
		return description;
	}

	public Uri getLink() {
		return link;
	}

	public Date getPubDate() {
		return pubDate;
	}
}
