/*
 * Gives StationActivity this station's four helpers, each a new $15 to $18 object tied to this
 * activity, plus getters over package-private fields. The four static methods take the target
 * activity as their first argument and only forward to its inherited methods; they keep no state
 * of their own.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579208861_c0e6253a08_d1f89fdded extends StationActivity {

	String lastErrorMessage;
	String infoItemTitle;
	String infoPrimaryText;
	String infoSecondaryText;
	String infoExtraText;
	String infoNote;
	String infoItemDetail;
	boolean infoDialogPending;

	/**
	 * Passes item and track through unchanged to playResolvedTrack on the given activity. A null
	 * activity throws NullPointerException here rather than being skipped.
	 */
	static void applyTrackResult(Shoutcastradio_1579208861_c0e6253a08_d1f89fdded activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void clearDialogState(Shoutcastradio_1579208861_c0e6253a08_d1f89fdded activity) {
		activity.stopTrackInfoLookup();
	}

	static void updateTrackDisplay(Shoutcastradio_1579208861_c0e6253a08_d1f89fdded activity) {
		activity.applyTrackInfo();
	}

	static void prepareDialog(Shoutcastradio_1579208861_c0e6253a08_d1f89fdded activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// A new array on each call in declaration order, from infoItemTitle to infoItemDetail,
		// with nulls for unset fields.
		return new String[] {infoItemTitle, infoPrimaryText, infoSecondaryText, infoExtraText, infoNote, infoItemDetail};
	}

	@Override
	protected String getResolveError() {
		// Returned as stored; it is null before any assignment.
		return lastErrorMessage;
	}
}
