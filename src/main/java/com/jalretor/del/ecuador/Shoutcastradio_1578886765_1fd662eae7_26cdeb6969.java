/*
 * Gives a StationActivity its four helper factories, each returning a new object bound to this
 * activity and to the item where one is passed. Two getters let the base class read the track info
 * lines and the resolve error.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578886765_1fd662eae7_26cdeb6969 extends StationActivity {

	String lastStatusMessage;
	String infoItemName;
	String infoTrackTitle;
	String infoTrackArtist;
	String infoTrackAlbum;
	String infoTrackComment;
	String infoItemUrl;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The order differs from the field declarations: the item name comes first, then artist
		// before track title. A null field gives a null entry.
		return new String[] {infoItemName, infoTrackArtist, infoTrackTitle, infoTrackAlbum, infoTrackComment, infoItemUrl};
	}

	@Override
	protected String getResolveError() {
		return lastStatusMessage;
	}
}
