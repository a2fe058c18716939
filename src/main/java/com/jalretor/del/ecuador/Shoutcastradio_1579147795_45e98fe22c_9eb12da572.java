/*
 * A station screen that creates a new resolve listener, info callback and two runnables per
 * request, binding all but the error runnable to the AudioItem. It returns its info strings and
 * resolveErrorMessage to StationActivity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers ResolveResultListener, $16, $17, $18.
 */
public class Shoutcastradio_1579147795_45e98fe22c_9eb12da572 extends StationActivity {

	String resolveErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoNotes;
	String infoDescription;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		// The resolve listener here is a ResolveResultListener built with this screen and the
		// item.
		return new ResolveResultListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579147795_45e98fe22c_9eb12da572$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579147795_45e98fe22c_9eb12da572$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579147795_45e98fe22c_9eb12da572$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Slots: title, artist, album, genre, notes, description.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoNotes, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
