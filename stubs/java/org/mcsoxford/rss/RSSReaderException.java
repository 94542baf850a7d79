// Stand-in for android-rss's RSSReaderException: a feed could not be downloaded or parsed.
package org.mcsoxford.rss;

public class RSSReaderException extends Exception {
	private static final long serialVersionUID = 1L;

	public RSSReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
