/*
 * Receives the result of resolving one audio item for the activity held in outer. A resolved track
 * is passed with the item to playResolvedTrack; an error may store its message in
 * lastResolveError, while other codes change nothing.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579147896_34c4fb5e11_32023220a1$15 implements TrackResolver.ResultListener {
	final AudioItem item;

	Shoutcastradio_1579147896_34c4fb5e11_32023220a1$15(Shoutcastradio_1579147896_34c4fb5e11_32023220a1 activity,
			AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		outer.playResolvedTrack(item, resolvedTrack);
	}

	@Override
	public final void onError(String error, int errorCode) {
		// Only these two error codes keep the message.
		if (errorCode == TrackResolver.ERROR_NO_STREAM
				|| errorCode == TrackResolver.ERROR_UNREADABLE) {
			outer.lastResolveError = error;
		}
	}

	final Shoutcastradio_1579147896_34c4fb5e11_32023220a1 outer;
}
