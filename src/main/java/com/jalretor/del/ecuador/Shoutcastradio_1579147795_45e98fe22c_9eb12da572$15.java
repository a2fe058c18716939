/*
 * Handles the outcome of a track resolution. On success it passes the resolved track and the
 * original item to the activity for playback, and on some failures it records the message on the
 * activity.
 */
package com.jalretor.del.ecuador;

final class ResolveResultListener implements TrackResolver.ResultListener {

	final Shoutcastradio_1579147795_45e98fe22c_9eb12da572 activity;

	final AudioItem item;

	ResolveResultListener(final Shoutcastradio_1579147795_45e98fe22c_9eb12da572 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Only the no-stream and unreadable codes store a message. Other codes leave
	 * resolveErrorMessage as it was.
	 */
	@Override public final void onError(final String message, final int code) {
		if(code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) activity.resolveErrorMessage = message;
		return;
	}

	@Override public final void onResolved(final ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
		return;
	}
}
