/*
 * Gives StationActivity this screen's four new helpers ($15 to $18), made with this activity and,
 * where given, the item. The getters report the info fields and lastResolveError.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18.
 */
public class ShoutcastradioStationActivity extends StationActivity {

	String lastResolveError;
	String infoTitle;
	String infoTrackTitle;
	String infoTrackArtist;
	String infoTrackAlbum;
	String infoComment;
	String infoUrl;
	boolean infoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new ShoutcastradioStationActivity$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new ShoutcastradioStationActivity$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ShoutcastradioStationActivity$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new ShoutcastradioStationActivity$18(this);
	}

	/**
	 * Order: title, track artist, track title, track album, comment, url; unset fields stay null.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoTrackArtist, infoTrackTitle, infoTrackAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastResolveError;
	}
}
