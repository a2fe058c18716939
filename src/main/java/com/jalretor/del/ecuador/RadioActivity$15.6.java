/*
 * Receives the result of a track lookup for one audio item: a resolved track goes to the activity,
 * while an error only sets the activity's error message for the no-stream and unreadable codes and
 * is otherwise ignored.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$15 implements TrackResolver.ResultListener {
	final RadioActivity outer;
	final AudioItem item;
	
	RadioActivity$15(final RadioActivity outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResolved(final ResolvedTrack track) {
		outer.onTrackResolved(item, track);
	}

	@Override
	public final void onError(final String responseReason, final int responseCode) {
		if (responseCode == TrackResolver.ERROR_NO_STREAM || responseCode == TrackResolver.ERROR_UNREADABLE) {
			outer.errorMessage = responseReason;
		}
	}
	
}
