/*
 * Connects this station to StationActivity. Each factory override returns a new $15 to $18 helper
 * holding this activity, and the getters report the package-private track fields and stream error
 * message as they are when called.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579213045_b1c7004da6_df5770f0e1 extends StationActivity {

	String streamErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579213045_b1c7004da6_df5770f0e1$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579213045_b1c7004da6_df5770f0e1$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579213045_b1c7004da6_df5770f0e1$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579213045_b1c7004da6_df5770f0e1$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The order is infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl, as
		// declared. The array is rebuilt per call, with nulls for unset fields.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return streamErrorMessage;
	}
}
