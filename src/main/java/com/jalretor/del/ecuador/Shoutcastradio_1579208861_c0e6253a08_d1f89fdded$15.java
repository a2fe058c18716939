/*
 * Receives the track resolution result for one audio item and passes it back to the parent
 * activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1579208861_c0e6253a08_d1f89fdded activity;

	final AudioItem		item;



	Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$15(Shoutcastradio_1579208861_c0e6253a08_d1f89fdded parent, AudioItem audioItem) {
		activity = parent;
		item = audioItem;
	}

	@Override
	public final void onResolved(ResolvedTrack track) {
		Shoutcastradio_1579208861_c0e6253a08_d1f89fdded.applyTrackResult(activity, item, track);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only the no-stream and unreadable codes keep the message in lastErrorMessage; any other
		// code is dropped.
		if (errorCode == TrackResolver.ERROR_NO_STREAM
				|| errorCode == TrackResolver.ERROR_UNREADABLE)
			activity.lastErrorMessage = message;
	}
}
