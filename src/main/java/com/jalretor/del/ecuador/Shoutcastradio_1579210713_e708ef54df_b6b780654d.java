/*
 * Connects this station to StationActivity. The factory overrides return new $15 to $18 helpers
 * holding this activity, and the getters read the package-private fields at call time.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579210713_e708ef54df_b6b780654d extends StationActivity {

	String lastErrorMessage;
	String trackTitle;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoExtra;
	String streamUrl;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579210713_e708ef54df_b6b780654d$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579210713_e708ef54df_b6b780654d$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579210713_e708ef54df_b6b780654d$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579210713_e708ef54df_b6b780654d$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Not in declaration order: trackTitle is at index 0, then infoArtist comes before
		// infoTitle, and streamUrl is last. The array is rebuilt on every call, and unset fields
		// appear as null.
		return new String[] {trackTitle, infoArtist, infoTitle, infoAlbum, infoExtra, streamUrl};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
