// Stand-in for android-rss's RSSReader: downloads a feed and hands the parsing on to ROME.
package org.mcsoxford.rss;

import android.net.Uri;

import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RSSReader {

	/**
	 * @throws RSSReaderException when the feed cannot be downloaded or parsed
	 */
	public RSSFeed load(String url) throws RSSReaderException {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			// ROME also reads Atom feeds, which android-rss's RSS-only parser does not.
			SyndFeed syndFeed = new SyndFeedInput().build(new XmlReader(in));
			List<RSSItem> items = new ArrayList<RSSItem>();
			for (SyndEntry entry : syndFeed.getEntries()) {
				// The updated-date and content fallbacks belong to this stub; android-rss fills
				// these only from pubDate and description.
				items.add(new RSSItem(entry.getTitle(), testo(entry),
						entry.getLink() != null ? Uri.parse(entry.getLink()) : null,
						entry.getPublishedDate() != null ? entry.getPublishedDate() : entry.getUpdatedDate()));
			}
			return new RSSFeed(syndFeed.getTitle(), syndFeed.getLink(), items);
		} catch (IOException e) {
			throw new RSSReaderException("Feed not downloaded: " + url, e);
		} catch (FeedException e) {
			throw new RSSReaderException("Feed not parsed: " + url, e);
		} catch (IllegalArgumentException e) {
			throw new RSSReaderException("Feed not parsed: " + url, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// already read
				}
			}
		}
	}

	/**
	 * Each load opens and closes its own connection, so nothing is left to release.
	 */
	public void close() {
	}

	/**
	 * The description HTML, or the first content when the description is empty.
	 */
	private static String testo(SyndEntry entry) {
		SyndContent description = entry.getDescription();
		if (description != null && description.getValue() != null
				&& description.getValue().trim().length() > 0) {
			return description.getValue();
		}
		if (!entry.getContents().isEmpty()) {
			return entry.getContents().get(0).getValue();
		}
		return description != null ? description.getValue() : null;
	}
}
