/*
 * Station screen whose four helpers share its package-private fields. The resolve listener writes
 * lastErrorSource. The info callback and the no-info runnable fill the six info fields and set
 * showingTrackInfo before showing the info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578888911_552c4769a4_1ff627eec7 extends StationActivity {

	String lastErrorSource;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoLocation;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578888911_552c4769a4_1ff627eec7$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578888911_552c4769a4_1ff627eec7$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578888911_552c4769a4_1ff627eec7$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578888911_552c4769a4_1ff627eec7$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation};
	}

	@Override
	protected String getResolveError() {
		// Null until the resolve listener records a matching error; after that it keeps the most
		// recently recorded source.
		return lastErrorSource;
	}
}
