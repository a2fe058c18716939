/*
 * Answers StationActivity's factory calls with a new helper per call, passing this activity and,
 * except for the error runnable, the item, and reports its own info and resolve-error fields
 * through two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 extends StationActivity {

	String resolveError;
	String infoTitle;
	String infoArtist;
	String infoSong;
	String infoAlbum;
	String infoNotes;
	String infoDescription;
	boolean trackInfoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Fresh array per call; the six fields keep this order and null stays null.
		return new String[] {infoTitle, infoArtist, infoSong, infoAlbum, infoNotes, infoDescription};
	}

	@Override
	protected String getResolveError() {
		// Returned unchanged, so a caller gets null until resolveError is assigned.
		return resolveError;
	}
}
