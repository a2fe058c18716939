/*
 * Passes the track-resolver result for one item to the activity: a resolved track goes to
 * playResolvedTrack, while the error string is stored in activity.auth only for the no-stream and
 * unreadable error codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579227314_76044c1552_0554bdc45e$15 implements TrackResolver.ResultListener {

	final Shoutcastradio_1579227314_76044c1552_0554bdc45e activity;
	final AudioItem item;

	Shoutcastradio_1579227314_76044c1552_0554bdc45e$15(Shoutcastradio_1579227314_76044c1552_0554bdc45e activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack) {
		activity.playResolvedTrack(item, resolvedtrack);
	}

	@Override
	public final void onError(String s, int i) {
		// Any other error code is ignored, and nothing is played.
		if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
			activity.auth = s;
		}
	}
}
