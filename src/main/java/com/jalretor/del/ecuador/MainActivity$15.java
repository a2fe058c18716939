/*
 * Receives the outcome of resolving one AudioItem: a resolved track goes back to the outer
 * activity for playback, and an error may record its message.
 */
package com.jalretor.del.ecuador;

/**
 * Inner class handling the result of resolving a track
 */
final class MainActivity$15 implements TrackResolver.ResultListener {
	final MainActivity outer;
	final AudioItem item;
	
	MainActivity$15(
			 MainActivity outer,
			AudioItem item) { this.outer = outer; this.item = item; }

	@Override
	public final void onResolved(ResolvedTrack rt) {
		outer.playResolvedTrack(item, rt);
	}

	@Override
	public final void onError(String message, int channel) {
		// Only these two error channels store their message; any other channel leaves
		// resolveErrorMessage unchanged.
		if (
				channel == TrackResolver.ERROR_NO_STREAM || 
				channel == TrackResolver.ERROR_UNREADABLE
				) outer.resolveErrorMessage = message;
	}
}
