/*
 * Hands StationActivity a resolve listener, a track-info callback and two runnables, each new per
 * call and bound to this activity. It serves the six track-info strings and a status message from
 * package-private fields that classes in the same package can assign.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8 extends StationActivity {

	/**
	 * getResolveError returns this field directly, so it is null until assigned.
	 */
	String statusMessage;
	String infoName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoDescription;
	boolean infoDialogShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The literal fixes each value's position, and the array is rebuilt on every call from the
		// current field values.
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return statusMessage;
	}
}
