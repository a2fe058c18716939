/*
 * Supplies a new helper per hook call, handing it this activity and, for the item-based hooks, the
 * item, and returns six dialog fields and trackErrorMessage through the getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578972531_8d2a26989f_999d56d385 extends StationActivity {

	String trackErrorMessage;
	String dialogTitle;
	String dialogArtist;
	String dialogAlbum;
	String dialogGenre;
	String dialogComment;
	String dialogUrl;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578972531_8d2a26989f_999d56d385$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578972531_8d2a26989f_999d56d385$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578972531_8d2a26989f_999d56d385$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578972531_8d2a26989f_999d56d385$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// A new array per call keeps this order of six entries; unset fields appear as null.
		return new String[] {dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogUrl};
	}

	@Override
	protected String getResolveError() {
		// trackErrorMessage is returned unchanged as the resolve error, null until assigned.
		return trackErrorMessage;
	}
}
