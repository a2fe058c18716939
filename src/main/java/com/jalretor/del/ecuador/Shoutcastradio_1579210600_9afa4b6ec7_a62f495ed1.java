/*
 * Supplies StationActivity with new $15 to $18 helpers bound to this activity, and with getters
 * over the package-private fields they share.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1 extends StationActivity {

	String lastErrorUrl;
	String infoItemTitle;
	String infoTrackTitle;
	String infoTrackArtist;
	String infoTrackAlbum;
	String infoTrackExtra;
	String infoItemFile;
	boolean infoDialogRequested;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Array order differs from declaration order: index 1 is infoTrackArtist and index 2 is
		// infoTrackTitle, so reordering the fields leaves the output unchanged, but editing this
		// line changes it. Index 0 is infoItemTitle and index 5 is infoItemFile.
		return new String[] {infoItemTitle, infoTrackArtist, infoTrackTitle, infoTrackAlbum, infoTrackExtra, infoItemFile};
	}

	@Override
	protected String getResolveError() {
		return lastErrorUrl;
	}
}
