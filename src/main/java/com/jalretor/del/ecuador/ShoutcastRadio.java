/*
 * Gives StationActivity this screen's four new helpers ($15 to $18) and its two reported values.
 * Five package-private methods each forward to one inherited method. resetTrackInfo and
 * stopInfoRequest both reach stopTrackInfoLookup, so either one can be called.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18; MetadataCallback and ResetAndShowRunnable also
 * compile against it.
 */
public class ShoutcastRadio extends StationActivity {

	String resolveMessage;
	String itemTitle;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackComment;
	String itemSubtitle;
	String infoName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean trackInfoLoaded;
	boolean infoReady;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void resetTrackInfo() {
		stopTrackInfoLookup();
	}

	/**
	 * Only calls the inherited applyTrackInfo.
	 */
	void updateTrackInfo() {
		applyTrackInfo();
	}

	void stopInfoRequest() {
		stopTrackInfoLookup();
	}

	void updateControls() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new ShoutcastRadio$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new ShoutcastRadio$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ShoutcastRadio$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new ShoutcastRadio$18(this);
	}

	/**
	 * Mixes item and track fields: item title, track artist, track title, track album, track
	 * comment, item subtitle; none of the info fields is read here.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {itemTitle, trackArtist, trackTitle, trackAlbum, trackComment, itemSubtitle};
	}

	/**
	 * Reports resolveMessage as the resolve error.
	 */
	@Override
	protected String getResolveError() {
		return resolveMessage;
	}
}
