/*
 * Station screen whose resolver listener ($15) plays a resolved track through onTrackResolved and
 * stores error text for two resolver error codes. Its info callback ($16) fills the fields here,
 * applies them, sets expandTags and shows the info dialog. The wrappers below forward to inherited
 * StationActivity methods.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers:
 * Shoutcastradio_1579227625_770893509a_be450e8bc7$15,
 * Shoutcastradio_1579227625_770893509a_be450e8bc7$16,
 * TrackInfoDefaultsRunnable,
 * Shoutcastradio_1579227625_770893509a_be450e8bc7$18.
 */
public class Shoutcastradio_1579227625_770893509a_be450e8bc7 extends StationActivity {

	/**
	 * Among the helpers shown, only $15.onError writes this field, and onResolved leaves it as it
	 * is. getResolveError therefore returns the latest stored text, or null.
	 */
	String errorMessage;
	String title;
	String creator;
	String album;
	String annotation;
	String streamer;
	String duration;
	boolean expandTags;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void finishTrackInfoRequest() {
		stopTrackInfoLookup();
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	void refreshTags() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579227625_770893509a_be450e8bc7$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579227625_770893509a_be450e8bc7$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new TrackInfoDefaultsRunnable(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579227625_770893509a_be450e8bc7$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {title, creator, album, annotation, streamer, duration};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
