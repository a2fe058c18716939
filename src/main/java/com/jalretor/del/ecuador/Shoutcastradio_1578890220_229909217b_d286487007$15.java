/*
 * Receives the outcome of resolving one AudioItem's track: a resolved track is passed, with that
 * item, to the outer playResolvedTrack.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890220_229909217b_d286487007$15 implements TrackResolver.ResultListener {

	final Shoutcastradio_1578890220_229909217b_d286487007 outer;

	final AudioItem audioItem;

	Shoutcastradio_1578890220_229909217b_d286487007$15(Shoutcastradio_1578890220_229909217b_d286487007 shoutcastradio_1578890220_229909217b_d286487007,
			AudioItem audioitem) {
		outer = shoutcastradio_1578890220_229909217b_d286487007;
		audioItem = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack) {
		outer.playResolvedTrack(audioItem, resolvedtrack);
	}

	@Override
	public final void onError(String s, int i) {
		// Only no-stream and unreadable errors store their message on the outer object; other
		// codes are ignored.
		if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
			outer.errorMessage = s;
	}
}
