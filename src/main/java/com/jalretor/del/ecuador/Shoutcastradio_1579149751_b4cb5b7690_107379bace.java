/*
 * Wires this station into StationActivity through four factory overrides, each creating a new
 * helper tied to this activity, plus two getters that read its fields. None of these methods
 * assigns a field, so every field starts out null.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579149751_b4cb5b7690_107379bace extends StationActivity {

	String statusMessage;
	String infoTitle;
	String infoArtist;
	String infoTrack;
	String infoAlbum;
	String infoComment;
	String infoDescription;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579149751_b4cb5b7690_107379bace$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579149751_b4cb5b7690_107379bace$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579149751_b4cb5b7690_107379bace$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579149751_b4cb5b7690_107379bace$18(this);
	}

	/**
	 * infoTrack goes third, between artist and album. A null field yields a null entry in the new
	 * array.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoTrack, infoAlbum, infoComment, infoDescription};
	}

	/**
	 * Stays null until something assigns statusMessage, since no method here sets it.
	 */
	@Override
	protected String getResolveError() {
		return statusMessage;
	}
}
