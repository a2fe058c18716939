/*
 * Connects a StationActivity screen to its helpers and offers four static package-level entry
 * points. Each takes the screen as an argument and forwards one call to it. The no-info factory
 * returns an EmptyTrackInfoTask.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d extends StationActivity {

	String resolverMessage;
	String infoItemTitle;
	String infoTrackTitle;
	String infoArtist;
	String infoAlbum;
	String infoExtra;
	String infoItemDescription;
	boolean trackInfoDialogShown;

	/**
	 * These static forwarders add no checks, so a null activity throws NullPointerException at the
	 * forwarded call.
	 */
	static void handleResolvedTrack(Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void cancelTrackInfoRequest(Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity) {
		activity.stopTrackInfoLookup();
	}

	static void updateTrackInfo(Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity) {
		activity.applyTrackInfo();
	}

	static void prepareTrackInfoDialog(Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		// Built from this screen and the item, like the numbered helpers.
		return new EmptyTrackInfoTask(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// infoArtist in slot 1 comes before infoTrackTitle in slot 2, even though the fields are
		// declared the other way round.
		return new String[] {infoItemTitle, infoArtist, infoTrackTitle, infoAlbum, infoExtra, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		return resolverMessage;
	}
}
