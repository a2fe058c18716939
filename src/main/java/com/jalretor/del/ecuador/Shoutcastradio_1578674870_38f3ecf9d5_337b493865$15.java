/*
 * Passes one item's resolver result to the activity: a resolved track is played, and only
 * no-stream and unreadable errors store their message in resolveError, while other error types are
 * ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674870_38f3ecf9d5_337b493865$15 implements TrackResolver.ResultListener {
	
	Shoutcastradio_1578674870_38f3ecf9d5_337b493865$15(Shoutcastradio_1578674870_38f3ecf9d5_337b493865 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	final Shoutcastradio_1578674870_38f3ecf9d5_337b493865 activity;
	final AudioItem item;

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		activity.playResolvedTrack(this.item, resolvedTrack);
	}

	@Override
	public final void onError(String error, int errorType) {
		if (errorType == TrackResolver.ERROR_NO_STREAM || errorType == TrackResolver.ERROR_UNREADABLE) {
			activity.resolveError = error;
		}
	}
}
