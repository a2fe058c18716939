/*
 * Uses the named helpers ResolverListener, InfoCallback, ShowInfoRunnable and InfoErrorRunnable
 * for the four hooks, creating one per call, and adds three package-private wrappers that each
 * forward to a single inherited method. The getters return six info fields and resolverError as
 * stored.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers ResolverListener, InfoCallback, ShowInfoRunnable, InfoErrorRunnable.
 */
public class Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f extends StationActivity {

	String resolverError;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean trackInfoShown;

	/**
	 * Not a listener override; it only passes the item and track on to playResolvedTrack.
	 */
	void onResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void updateTrackInfoDialog() {
		applyTrackInfo();
	}

	/**
	 * Only calls stopTrackInfoLookup.
	 */
	void stopTrackInfoLoading() {
		stopTrackInfoLookup();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new ResolverListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new InfoCallback(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ShowInfoRunnable(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new InfoErrorRunnable(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolverError;
	}
}
