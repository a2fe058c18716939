/*
 * Creates a new helper for every factory hook from this activity and, in three hooks, the item,
 * and returns six info fields and lastError through the two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 extends StationActivity {

	String lastError;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Built fresh on each call in this order; fields never assigned give null entries.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		// lastError is handed back unchanged, null until set.
		return lastError;
	}
}
