/*
 * Completes a StationActivity screen by returning newly built helpers, each bound to this
 * instance, and by exposing its six track fields and last error message.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 extends StationActivity {

	/**
	 * The value getResolveError gives back; null until assigned.
	 */
	String lastErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoSource;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six slots ending in infoSource, and an unset field leaves its slot null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoSource};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
