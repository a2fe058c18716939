/*
 * Holds the track fields that helpers $15 to $17 write and that getTrackInfoLines and
 * getResolveError read back, while $18 only removes the progress dialog and shows a toast. Three
 * package-private wrappers let $16 and $17 reach stopTrackInfoLookup, applyTrackInfo and
 * refreshControls.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578975200_97f25788d7_e5fc6d0777 extends StationActivity {

	/**
	 * $15 writes this only for two error codes; null until then.
	 */
	String trackErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	/**
	 * Holds the item's URL, written by $16 and $17.
	 */
	String trackLocation;
	boolean showingTrackInfo;

	void setupTrackInfoFields() {
		applyTrackInfo();
	}

	void setupToShowTrackInfo() {
		stopTrackInfoLookup();
	}

	void refreshLabels() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackLocation};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
