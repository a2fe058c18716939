/*
 * Receives the result of resolving a track for the audioItem captured when the listener is made. A
 * success hands that item and the resolved track to the enclosing activity for playback; an error
 * may store its message on the activity.
 */
package com.jalretor.del.ecuador;

/**
 * Receives the result of resolving audioItem for the enclosing activity.
 */
final class Shoutcastradio_1579218086_9848c305cd_3b45a66833$15 implements TrackResolver.ResultListener {
	final AudioItem audioItem;
	final Shoutcastradio_1579218086_9848c305cd_3b45a66833 outer;
	
	Shoutcastradio_1579218086_9848c305cd_3b45a66833$15(final Shoutcastradio_1579218086_9848c305cd_3b45a66833 outer, final AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onResolved(final ResolvedTrack resolvedTrack) {
		this.outer.playResolvedTrack(this.audioItem, resolvedTrack);
	}
	
	@Override
	public final void onError(final String message, final int code) {
		// Only messages with ERROR_NO_STREAM or ERROR_UNREADABLE are kept in resolverMessage; for
		// any other code, resolverMessage keeps its earlier value.
		if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
			this.outer.resolverMessage = message;
		}
	}
}
