/*
 * Hands StationActivity a new helper object per request, each bound to this screen. Two getters
 * expose the screen's track fields and resolve error.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578890420_cea89f4772_a877fe096d extends StationActivity {

	String resolveErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoExtra;
	String infoDescription;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578890420_cea89f4772_a877fe096d$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578890420_cea89f4772_a877fe096d$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578890420_cea89f4772_a877fe096d$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578890420_cea89f4772_a877fe096d$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six entries in fixed order from title to description; infoExtra sits in slot 4, and a
		// null field stays null in the array.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoExtra, infoDescription};
	}

	@Override
	protected String getResolveError() {
		// Null until resolveErrorMessage is assigned.
		return resolveErrorMessage;
	}
}
