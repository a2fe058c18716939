/*
 * Relays the outcome of resolving one audio item's track to the activity, pairing each resolved
 * track with the item captured at construction.
 */
package com.jalretor.del.ecuador;

final class MainActivity$15 implements TrackResolver.ResultListener {
	final MainActivity outer;

	final AudioItem item;

	MainActivity$15(MainActivity outer, AudioItem aitem) {
		this.outer = outer;
		item = aitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		outer.onTrackResolved(item, resolvedTrack);
		return;
	}

	@Override
	public final void onError(String s, int i) {
		// Only these two error codes store their message in the activity; any other code is
		// ignored.
		if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) outer.trackErrorMessage = s;
		return;
	}
}
