/*
 * Listener for resolving an audio item into a playable track: success plays that item on the
 * activity, and an error only records its message for ERROR_NO_STREAM or ERROR_UNREADABLE.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f activity;
	final AudioItem item;

	Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$15(Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f supArg, AudioItem musicArg) {
		activity = supArg;
		item = musicArg;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrackArg) {
		activity.playResolvedTrack(item, resolvedTrackArg);
	}

	@Override
	public final void onError(String message, int error) {
		// Any other error code is dropped with no effect on the activity.
		if (error == TrackResolver.ERROR_NO_STREAM || error == TrackResolver.ERROR_UNREADABLE) {
			activity.lastResolveMessage = message;
		}
	}
}
