/*
 * Hooks a StationActivity screen up to its resolve and track-info helpers, built new on each call
 * with this instance. It exposes its dialog fields and last resolve message.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f extends StationActivity {

	/**
	 * getResolveError returns this message as it is.
	 */
	String lastResolveMessage;
	String dialogItemName;
	String dialogArtist;
	String dialogTitle;
	String dialogAlbum;
	String dialogExtra;
	String dialogItemUrl;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Item name and URL sit at slots 0 and 5, with artist in slot 1 before title in slot 2.
		return new String[] {dialogItemName, dialogArtist, dialogTitle, dialogAlbum, dialogExtra, dialogItemUrl};
	}

	@Override
	protected String getResolveError() {
		return lastResolveMessage;
	}
}
