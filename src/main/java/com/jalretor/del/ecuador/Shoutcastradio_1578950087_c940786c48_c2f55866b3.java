/*
 * Hooks this screen into StationActivity. The shown $16 and $17 helpers fill stationName, the
 * track fields and stationDetails, set trackInfoShown and then show the track-info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers TrackLoadListener, $16, $17, $18.
 */
public class Shoutcastradio_1578950087_c940786c48_c2f55866b3 extends StationActivity {

	String trackInfoError;
	String stationName;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackComment;
	String stationDetails;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new TrackLoadListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578950087_c940786c48_c2f55866b3$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578950087_c940786c48_c2f55866b3$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578950087_c940786c48_c2f55866b3$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Artist comes before title here. With no track info, this gives {item.title, "", "", "",
		// "", item.description}.
		return new String[] {stationName, trackArtist, trackTitle, trackAlbum, trackComment, stationDetails};
	}

	@Override
	protected String getResolveError() {
		// $16 and $17 leave trackInfoError untouched, so it stays null until assigned.
		return trackInfoError;
	}
}
