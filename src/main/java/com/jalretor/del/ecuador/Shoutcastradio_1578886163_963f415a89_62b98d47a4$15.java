/*
 * Receives the result of resolving an audio item's stream: a resolved track goes to the activity
 * for playback, and a no-stream or unreadable error stores its message on the activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886163_963f415a89_62b98d47a4$15 implements TrackResolver.ResultListener {

	final Shoutcastradio_1578886163_963f415a89_62b98d47a4 activity;
	final AudioItem item;
	
	Shoutcastradio_1578886163_963f415a89_62b98d47a4$15(Shoutcastradio_1578886163_963f415a89_62b98d47a4 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}
	
	@Override
	public final void onError(String errorMessage, int httpError) {
		// Any other error code is ignored and leaves resolveError unchanged.
		if (httpError == TrackResolver.ERROR_NO_STREAM || httpError == TrackResolver.ERROR_UNREADABLE) {
			activity.resolveError = errorMessage;
		}
	}

}
