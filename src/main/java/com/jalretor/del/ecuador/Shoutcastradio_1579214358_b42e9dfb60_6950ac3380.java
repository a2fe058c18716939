/*
 * Configures StationActivity for one station by returning a new helper from each factory override
 * and by exposing its own fields as the track-info lines and the resolve error.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 extends StationActivity {

	/**
	 * These fields are package-private and unset in this class: each string reads as null and
	 * trackInfoReady as false until other code in the package writes them.
	 */
	String trackErrorMessage;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoGenre;
	String trackInfoComment;
	String trackInfoDescription;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$18(this);
	}

	/**
	 * A fresh array is built on every call, so changing its elements does not touch the fields.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoDescription};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
