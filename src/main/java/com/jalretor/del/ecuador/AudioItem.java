package com.jalretor.del.ecuador;

import java.io.Serializable;

/**
 * One item of a playlist: a station stream or an audio file.
 */
public class AudioItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The stream's or the file's URL, or a local file's path. */
	String url;
	String title;
	String description;
	/** The track type, as the playlist's track types give it. */
	String type;
	String imageUrl;
	String duration;
	/** Read by some station screens' helpers; no playlist sets them (null). */
	String id;
	String artist;
	String upNext;

	AudioItem() {
	}

	AudioItem(String url, String title, String description, String type) {
		this.url = url;
		this.title = title;
		this.description = description;
		this.type = type;
	}
}
