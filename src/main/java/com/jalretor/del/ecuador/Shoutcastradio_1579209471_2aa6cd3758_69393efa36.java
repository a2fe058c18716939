/*
 * Wires this station into StationActivity. Each factory override returns a new helper, $15 to $18,
 * that references this activity, and the getters return the package-private dialog fields and
 * error message exactly as currently stored.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579209471_2aa6cd3758_69393efa36 extends StationActivity {

	String lastErrorMessage;
	String dialogTitle;
	String dialogArtist;
	String dialogTrack;
	String dialogAlbum;
	String dialogComment;
	String dialogLink;
	boolean trackInfoLoaded;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579209471_2aa6cd3758_69393efa36$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579209471_2aa6cd3758_69393efa36$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579209471_2aa6cd3758_69393efa36$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579209471_2aa6cd3758_69393efa36$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six entries in declaration order, from dialogTitle to dialogLink, in a newly allocated
		// array; unset fields give null.
		return new String[] {dialogTitle, dialogArtist, dialogTrack, dialogAlbum, dialogComment, dialogLink};
	}

	@Override
	protected String getResolveError() {
		// Null until assigned elsewhere.
		return lastErrorMessage;
	}
}
