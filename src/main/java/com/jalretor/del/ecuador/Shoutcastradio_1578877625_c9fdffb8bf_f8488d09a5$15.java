/*
 * Returns the result of resolving one AudioItem to the activity: a resolved track is played for
 * that item, and an error message is kept only for the two stream error codes, while other codes
 * are dropped.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 outer;

	final AudioItem audioItem;

	Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$15(
			Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 shoutcastradio, AudioItem audioitem) {
		this.outer = shoutcastradio;
		this.audioItem = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack trackData) {
		this.outer.playResolvedTrack(this.audioItem, trackData);
	}

	@Override
	public final void onError(String s, int i) {
		if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
			this.outer.lastErrorMessage = s;
	}
}
