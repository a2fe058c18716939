/*
 * Listener that ties an AudioItem to its owner: a resolved track goes to outer.onTrackResolved
 * with that item, while an error only stores its message in lastErrorMessage for the two codes
 * checked, ignoring all others.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1578879432_09cb2647fb_4f5b48add3 outer;
	final AudioItem item;
	Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$15(
			Shoutcastradio_1578879432_09cb2647fb_4f5b48add3 owner, AudioItem citem) {
		outer = owner;
		item = citem;
	}

	@Override
	public final void onResolved(ResolvedTrack aTrack) {
		outer.onTrackResolved(item, aTrack);
	}

	@Override
	public final void onError(String msg, int errorCode) {
		if (errorCode == TrackResolver.ERROR_NO_STREAM ||
				errorCode == TrackResolver.ERROR_UNREADABLE) {
			outer.lastErrorMessage = msg;
		}
	}
}
