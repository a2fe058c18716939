/*
 * Receives the result of resolving an AudioItem's stream: a resolved track is passed with its item
 * to the activity to play, and error messages are kept only for the no-stream and unreadable
 * codes, while other codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146665_13939a6979_c7af1fb77c$15 implements TrackResolver.ResultListener {
	private final AudioItem item;
	private final Shoutcastradio_1579146665_13939a6979_c7af1fb77c activity;

	Shoutcastradio_1579146665_13939a6979_c7af1fb77c$15(Shoutcastradio_1579146665_13939a6979_c7af1fb77c activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack track) {
		activity.playResolvedTrack(item, track );
	}

	@Override
	public final void onError(String message, int statusCode) {
		if( statusCode == TrackResolver.ERROR_NO_STREAM || statusCode == TrackResolver.ERROR_UNREADABLE ) {
			activity.errorMessage = message;
		}
	}
}
