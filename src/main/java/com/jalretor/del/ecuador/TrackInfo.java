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
	/** Read by some station screens (part 3); ICY metadata gives none of these: they stay null. */
	String details;
	String summary;
	String description;
	String url;
	String feedUrl;
	String imageUrl;
	String trackNumber;
	String annotation;
	String primaryText;
	String secondaryText;
	String extraText;
}
