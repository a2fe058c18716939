/*
 * Gives StationActivity per-call helpers tied to this activity and the given item. It reads six
 * track-info strings and a resolve-error message back from package-private fields that classes in
 * the package can set.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578885262_238e5f507a_8ff38afb7d extends StationActivity {

	/**
	 * Returned directly by getResolveError. Java starts it as null.
	 */
	String resolveErrorMessage;
	String dialogItemTitle;
	String dialogArtist;
	String dialogTrackTitle;
	String dialogAlbum;
	String dialogExtraInfo;
	String dialogItemDescription;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The slot order comes from this literal: item title, artist, track title, album, extra
		// info, item description. A new array is made on every call.
		return new String[] {dialogItemTitle, dialogArtist, dialogTrackTitle, dialogAlbum, dialogExtraInfo, dialogItemDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
