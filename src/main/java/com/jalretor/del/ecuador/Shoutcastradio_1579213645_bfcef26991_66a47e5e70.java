/*
 * Gives StationActivity this station's four helpers, new $15 to $18 objects tied to this activity,
 * and getters over package-private fields. The four static methods take the activity as an
 * explicit first argument and do nothing but call its inherited methods, so they keep no state and
 * behave the same for any instance passed.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579213645_bfcef26991_66a47e5e70 extends StationActivity {

	String resolveErrorMessage;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoDescription;
	boolean trackInfoShown;

	/**
	 * Forwards item and track unchanged to playResolvedTrack on the given activity. A null
	 * activity throws NullPointerException.
	 */
	static void onTrackResolved(Shoutcastradio_1579213645_bfcef26991_66a47e5e70 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void clearTrackInfo(Shoutcastradio_1579213645_bfcef26991_66a47e5e70 activity) {
		activity.stopTrackInfoLookup();
	}

	static void updateTrackViews(Shoutcastradio_1579213645_bfcef26991_66a47e5e70 activity) {
		activity.applyTrackInfo();
	}

	static void prepareTrackDialog(Shoutcastradio_1579213645_bfcef26991_66a47e5e70 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579213645_bfcef26991_66a47e5e70$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579213645_bfcef26991_66a47e5e70$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579213645_bfcef26991_66a47e5e70$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579213645_bfcef26991_66a47e5e70$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// A new array on each call in declaration order, from infoItemTitle to infoDescription,
		// with nulls for unset fields.
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
