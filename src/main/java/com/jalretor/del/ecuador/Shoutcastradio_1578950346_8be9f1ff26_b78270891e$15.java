/*
 * Result listener for one track resolution. On success it hands the item and the resolved track to
 * the activity to play. On a no-stream or unreadable error it records the failing URL on the
 * activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578950346_8be9f1ff26_b78270891e$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1578950346_8be9f1ff26_b78270891e activity;
	final AudioItem item;
	
	Shoutcastradio_1578950346_8be9f1ff26_b78270891e$15(Shoutcastradio_1578950346_8be9f1ff26_b78270891e activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onResolved(ResolvedTrack track) {
		this.activity.playResolvedTrack(this.item, track);
	}
	
	@Override
	public final void onError(String url,int styleResID) {
		// Other error codes are ignored, and resolvedUrl keeps its previous value.
		if ((styleResID == TrackResolver.ERROR_NO_STREAM) || (styleResID == TrackResolver.ERROR_UNREADABLE)) {
			this.activity.resolvedUrl = url;
		}
	}
}
