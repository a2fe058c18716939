/*
 * Track-resolver listener bound to one activity and item: a resolved track is passed to the
 * activity to play, and an error message is kept only for the no-stream and unreadable codes; any
 * other error code is ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$15
		implements TrackResolver.ResultListener {
	final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity;
	final AudioItem audioItem;

	Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$15
		(final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity,
		final AudioItem audioItem) {
			super();
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResolved(ResolvedTrack result) {
		activity.playResolvedTrack(audioItem, result);
	}

	@Override
	public final void onError(final String reason, final int errorCode) {
		if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE))
			activity.errorMessage = reason;
	}
}
