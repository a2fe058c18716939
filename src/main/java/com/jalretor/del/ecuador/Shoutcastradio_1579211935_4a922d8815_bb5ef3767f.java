/*
 * Links this station to StationActivity. The factory overrides return new $15 to $18 helpers that
 * hold this activity, and the getters expose the package-private fields as currently stored, with
 * no defaults substituted.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579211935_4a922d8815_bb5ef3767f extends StationActivity {

	String trackErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Follows declaration order, from infoTitle to infoDescription. Each call allocates a new
		// array, so changing it does not touch the fields; unset fields come out as null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
