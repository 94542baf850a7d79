// Stand-in for android-rss's RSSFeed: a feed's title, link and items, read by ROME.
package org.mcsoxford.rss;

import java.util.List;

public class RSSFeed {
	private final String title;
	private final String link;
	private final List<RSSItem> items;

	RSSFeed(String title, String link, List<RSSItem> items) {
		this.title = title;
		this.link = link;
		this.items = items;
	}

	public List<RSSItem> getItems() {
		return items;
	}

	@Override
	public String toString() {
		return "RSSFeed[title=" + title + ", link=" + link + ", items=" + items.size() + "]";
	}
}
