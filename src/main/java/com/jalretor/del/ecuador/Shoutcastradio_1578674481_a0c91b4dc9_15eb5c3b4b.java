/*
 * Plugs per-item helpers into a StationActivity screen. Every factory call makes a new object tied
 * to this instance, and the getters return the current field values.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b extends StationActivity {

	String resolverErrorMessage;
	String infoName;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoComment;
	String infoDescription;
	boolean infoDialogReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Builds a new six-slot array on each call, and unset fields stay null. infoArtist comes
		// before infoTitle, so slot 1 is the artist and slot 2 the title.
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return resolverErrorMessage;
	}
}
