/*
 * A station screen that builds its helpers $15 to $18 on request. It returns its six dialog
 * strings and its last error message to StationActivity. Four package-level wrappers each do
 * nothing but call one base method, so their effect is that call alone.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578977197_9de619507f_8c75c9e1ff extends StationActivity {

	String lastErrorMessage;
	String dialogItemName;
	String dialogArtist;
	String dialogTitle;
	String dialogAlbum;
	String dialogExtraInfo;
	String dialogDescription;
	boolean currentItemDialogShown;

	/**
	 * Hands the item and its resolved track straight to playResolvedTrack.
	 */
	void onPlayUsingExternalPlayer(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void createLayoutAndSetDataForCurrentItemDialog() {
		applyTrackInfo();
	}

	void releaseProgressDialog() {
		stopTrackInfoLookup();
	}

	/**
	 * The whole effect of this method is the call to refreshControls.
	 */
	void releaseMediaPlayerAndStopAudioService() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: item name, artist, title, album, extra info, description.
		return new String[] {dialogItemName, dialogArtist, dialogTitle, dialogAlbum, dialogExtraInfo, dialogDescription};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
