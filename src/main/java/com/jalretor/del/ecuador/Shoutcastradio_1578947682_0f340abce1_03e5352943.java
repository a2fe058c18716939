/*
 * Hooks this screen into StationActivity. The resolve listener and info callback are
 * AudioItemResultListener and AudioItemInfoCallback, and the $17 helper writes the track fields
 * directly and calls the wrappers below.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers AudioItemResultListener, AudioItemInfoCallback, $17, $18.
 */
public class Shoutcastradio_1578947682_0f340abce1_03e5352943 extends StationActivity {

	String lastResultUrl;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackUrl;
	boolean showingTrackInfo;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void updateTrackViews() {
		applyTrackInfo();
	}

	/**
	 * $17 calls clearTrackInfo, then resetTrackState, then fills the fields, then calls
	 * updateTrackViews; these map to stopTrackInfoLookup, refreshControls and applyTrackInfo.
	 */
	void clearTrackInfo() {
		stopTrackInfoLookup();
	}

	void resetTrackState() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new AudioItemResultListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new AudioItemInfoCallback(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578947682_0f340abce1_03e5352943$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578947682_0f340abce1_03e5352943$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// After $17 runs, this yields {item.title, "", "", "", "", item.url}.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl};
	}

	@Override
	protected String getResolveError() {
		// Returns lastResultUrl as the resolve error.
		return lastResultUrl;
	}
}
