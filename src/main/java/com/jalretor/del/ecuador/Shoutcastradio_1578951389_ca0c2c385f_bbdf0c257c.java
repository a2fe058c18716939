/*
 * Creates a new helper for each StationActivity hook, passing this activity and, for the three
 * item-based hooks, the item, and serves its six info strings and resolve-error message through
 * the getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c extends StationActivity {

	String resolveErrorMessage;
	String itemTitle;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackComment;
	String itemDescription;
	boolean trackInfoLoaded;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order here fixes which line each field becomes; a new array is returned each time, with
		// null for unset fields.
		return new String[] {itemTitle, trackArtist, trackTitle, trackAlbum, trackComment, itemDescription};
	}

	@Override
	protected String getResolveError() {
		// Null until resolveErrorMessage is assigned.
		return resolveErrorMessage;
	}
}
