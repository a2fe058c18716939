package com.jalretor.del.ecuador;

/**
 * The track info of a stream, from its ICY metadata.
 */
public class TrackInfo {

	/** From the StreamTitle 'Artist - Title'. */
	String artist;
	String title;
	/** The station's name (icy-name). */
	String album;
	/** icy-genre. */
	String genre;
	/** ICY metadata gives no year: stays null. */
	String year;
	/** Not in ICY metadata: stay null. */
	String details;
	String coverUrl;
}
