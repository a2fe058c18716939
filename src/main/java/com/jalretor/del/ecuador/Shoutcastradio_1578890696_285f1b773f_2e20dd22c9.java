/*
 * Links this screen to StationActivity with four helper factories and two getters. It also offers
 * static forwarders that take the screen as an argument, so code holding a reference can call
 * inherited steps on it.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 extends StationActivity {

	String statusMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoLocation;
	boolean trackInfoReady;

	/**
	 * Each static forwarder makes one inherited call on the given screen; passing null throws
	 * NullPointerException.
	 */
	static void handleResolvedTrack(Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void updateTrackInfo(Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 activity) {
		activity.applyTrackInfo();
	}

	/**
	 * This one-argument static overload does not recurse: the inner call has no arguments, so it
	 * resolves to the inherited stopTrackInfoLookup().
	 */
	static void stopTrackInfoLookup(Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 activity) {
		activity.stopTrackInfoLookup();
	}

	/**
	 * The same overload rule applies here: activity.refreshControls() with no arguments picks the
	 * inherited method, not this one.
	 */
	static void refreshControls(Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: title, artist, album, genre, comment, location.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation};
	}

	@Override
	protected String getResolveError() {
		return statusMessage;
	}
}
