/*
 * Hands StationActivity a new helper per hook call and returns its info and error fields, and adds
 * four static forwarders that each take an activity first and call a single inherited method on
 * it. The forwarders add no checks, so a null activity throws NullPointerException.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578951129_b6f6643dbc_92270da964 extends StationActivity {

	String loadErrorMessage;
	String infoStation;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean trackInfoReady;

	static void onTrackResolved(Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	/**
	 * Only calls applyTrackInfo; no info field is written here.
	 */
	static void updateTrackInfo(Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity) {
		activity.applyTrackInfo();
	}

	/**
	 * Despite the name, this only calls stopTrackInfoLookup and clears no field.
	 */
	static void clearTrackInfo(Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity) {
		activity.stopTrackInfoLookup();
	}

	/**
	 * Only calls refreshControls on the given activity.
	 */
	static void refreshTrackInfoViews(Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578951129_b6f6643dbc_92270da964$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578951129_b6f6643dbc_92270da964$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578951129_b6f6643dbc_92270da964$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578951129_b6f6643dbc_92270da964$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// New array each call, six entries in this order, null where unset.
		return new String[] {infoStation, infoArtist, infoTitle, infoAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return loadErrorMessage;
	}
}
