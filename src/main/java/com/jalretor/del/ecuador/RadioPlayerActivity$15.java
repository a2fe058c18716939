/*
 * Relays a track resolver's outcome for one audio item back to the activity, which holds both
 * references so the callback can reach them.
 */
package com.jalretor.del.ecuador;

final class RadioPlayerActivity$15 implements TrackResolver.ResultListener {
	final RadioPlayerActivity activity;
	final AudioItem item;

	RadioPlayerActivity$15(final RadioPlayerActivity activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(final ResolvedTrack rt) {
		// The activity, item and resolved track are all passed to the static handler.
		RadioPlayerActivity.handleResolvedTrack(activity, item, rt);
	}

	@Override
	public final void onError(final String msg, final int errCode) {
		//Only these error codes keep their message
		if (errCode == TrackResolver.ERROR_NO_STREAM || errCode == TrackResolver.ERROR_UNREADABLE) {
			// Any other error code is dropped, and an earlier message on the activity stays as it
			// was.
			activity.trackErrorMessage = msg;
		}
	}
}
