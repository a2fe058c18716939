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
	/** Read by some station screens' helpers; the ICY lookup does not set these (null). */
	String url;
	String feedUrl;
	String imageUrl;
	String trackNumber;
	String annotation;
	String albumArtist;
	String bitrate;
	String songWebUrl;
	String albumCoverUrl;
	String description;
	String comment;
	String coverUrl;
}
