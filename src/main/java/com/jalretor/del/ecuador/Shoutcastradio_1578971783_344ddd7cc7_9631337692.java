/*
 * Uses the named helpers ResolveListener and ErrorToast for resolving and for info errors, and $16
 * and $17 for info results. Both $16 and $17 fill the six dialog fields in the order
 * getTrackInfoLines returns them, set trackInfoDialogShown, and then show the info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers ResolveListener, $16, $17, ErrorToast.
 */
public class Shoutcastradio_1578971783_344ddd7cc7_9631337692 extends StationActivity {

	String lastErrorMessage;
	String dialogTitle;
	String dialogArtist;
	String dialogAlbum;
	String dialogGenre;
	String dialogComment;
	String dialogDescription;
	/**
	 * Set true by $16 and $17 before the info dialog is shown.
	 */
	boolean trackInfoDialogShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new ResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578971783_344ddd7cc7_9631337692$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578971783_344ddd7cc7_9631337692$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new ErrorToast(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogDescription};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
