/*
 * Listener for the resolution of one AudioItem: a resolved track is passed with that item to the
 * activity's playResolvedTrack, while errors only leave a message on the activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$15 implements TrackResolver.ResultListener {
	final AudioItem item;
	final Shoutcastradio_1579211166_7e3b3d419c_7244fe2323 outer;

	Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$15(final Shoutcastradio_1579211166_7e3b3d419c_7244fe2323 activity,
	final AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(final ResolvedTrack track) {
		outer.playResolvedTrack(item, track);
	}

	@Override
	public final void onError(final String errorMsg, final int status) {
		// Only ERROR_NO_STREAM and ERROR_UNREADABLE store the message in trackErrorMessage. Any
		// other status is ignored and nothing is played.
		if ((status == TrackResolver.ERROR_NO_STREAM) || (status == TrackResolver.ERROR_UNREADABLE)) {
			outer.trackErrorMessage = errorMsg;
		}
	}
}
