/*
 * Receives the result of resolving one item: on success it hands the item and the resolved track
 * to the outer object's playResolvedTrack, and on error it keeps the message only for two error
 * codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65 outer;
	final AudioItem audioItem;

	Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$15(
			Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		outer.playResolvedTrack(audioItem, resolvedTrack);
	}

	@Override
	public final void onError(String message, int status) {
		// For any other error code, trackErrorMessage keeps its previous value.
		if (status == TrackResolver.ERROR_NO_STREAM || status == TrackResolver.ERROR_UNREADABLE) {
			outer.trackErrorMessage = message;
		}
	}
}
