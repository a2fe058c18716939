/*
 * Connects one station to StationActivity: each factory override yields a new helper for this
 * activity. The getters return auth as the resolve error and the six mInfoDialogMedia strings as
 * info lines.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579227314_76044c1552_0554bdc45e extends StationActivity {

	/**
	 * auth is the value getResolveError returns; like the other fields, it stays null until
	 * same-package code assigns it.
	 */
	String auth;
	String mInfoDialogMediaTitle;
	String mInfoDialogMediaDescription;
	String mInfoDialogMediaUrl;
	String mInfoDialogMediaFeedUrl;
	String mInfoDialogMediaCreator;
	String mInfoDialogMediaDuration;
	boolean showTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579227314_76044c1552_0554bdc45e$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579227314_76044c1552_0554bdc45e$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579227314_76044c1552_0554bdc45e$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579227314_76044c1552_0554bdc45e$18(this);
	}

	/**
	 * The slots run title, description, url, feed url, creator and duration, in declaration order.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {mInfoDialogMediaTitle, mInfoDialogMediaDescription, mInfoDialogMediaUrl, mInfoDialogMediaFeedUrl, mInfoDialogMediaCreator, mInfoDialogMediaDuration};
	}

	@Override
	protected String getResolveError() {
		return auth;
	}
}
