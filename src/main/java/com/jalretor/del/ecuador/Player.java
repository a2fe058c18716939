/*
 * Implements the StationActivity hooks with Player's own $15 to $18 helpers. It adds four static
 * forwarders that take the activity as an argument and each call one inherited method on it. Being
 * static and package-private, they can be called by classes in this package that hold a Player.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18.
 */
public class Player extends StationActivity {

	String resolveError;
	String dialogItemName;
	String dialogArtist;
	String dialogTitle;
	String dialogAlbum;
	String dialogDetails;
	String dialogItemDescription;
	boolean trackInfoReady;

	static void handleResolvedTrack(Player activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	/**
	 * Does nothing but call the inherited stopTrackInfoLookup; no field here is cleared.
	 */
	static void clearTrackInfo(Player activity) {
		activity.stopTrackInfoLookup();
	}

	static void updateTrackInfo(Player activity) {
		activity.applyTrackInfo();
	}

	/**
	 * Only calls the inherited refreshControls on the given activity.
	 */
	static void prepareTrackInfoDialog(Player activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Player$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Player$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Player$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Player$18(this);
	}

	/**
	 * Six entries: item name, artist, title, album, details, item description; unset fields stay
	 * null.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {dialogItemName, dialogArtist, dialogTitle, dialogAlbum, dialogDetails, dialogItemDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveError;
	}
}
