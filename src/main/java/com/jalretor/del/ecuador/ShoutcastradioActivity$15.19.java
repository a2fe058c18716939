/*
 * Bridges a track resolution back to the activity: a resolved track is handed to playResolvedTrack
 * together with the item that started the lookup, and some errors record the failing ref.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {

	private final ShoutcastradioActivity outer;
	private final AudioItem item;

	ShoutcastradioActivity$15(ShoutcastradioActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack track) {
		outer.playResolvedTrack(item, track);
	}

	@Override
	public final void onError(String ref, int code) {
		// Only these two error codes set outer.failedRef; any other code is ignored and leaves the
		// field as it was.
		if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
			
			outer.failedRef = ref;
		}
	}
}
