/*
 * Listener for resolving an item's track: a resolved track is passed with the item to the
 * activity, and a no-stream or unreadable error stores its message on the activity.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {
	final ShoutcastradioActivity activity;
	final AudioItem item;

	ShoutcastradioActivity$15(
			final ShoutcastradioActivity activity,
			final AudioItem item) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Any other error code is ignored, and trackResolveError keeps its previous value.
		switch (errorCode) {
			case TrackResolver.ERROR_NO_STREAM:
			case TrackResolver.ERROR_UNREADABLE:
				this.activity.trackResolveError = message;
				break;
		}
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		activity.handleResolvedTrack(item, resolvedTrack);
	}
}
