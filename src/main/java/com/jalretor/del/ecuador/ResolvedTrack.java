package com.jalretor.del.ecuador;

/**
 * What {@link TrackResolver} makes of an {@link AudioItem}: the URL to play.
 */
public class ResolvedTrack {

	/** The stream or file to play: the item's own URL, or the first stream of its playlist. */
	final String url;

	ResolvedTrack(String url) {
		this.url = url;
	}
}
