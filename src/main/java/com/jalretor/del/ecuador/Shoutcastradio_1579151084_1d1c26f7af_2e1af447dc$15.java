/*
 * Forwards track-resolution results to the activity: a resolved track goes to the static
 * applyResolvedTrack together with the captured item. An error message is stored in trackError
 * only for the ERROR_NO_STREAM and ERROR_UNREADABLE statuses.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity;
	final AudioItem item;

	Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$15(final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(final ResolvedTrack resolvedTrack) {
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.applyResolvedTrack(this.activity, this.item, resolvedTrack);
	}

	@Override
	public final void onError(final String msg, final int loadStatus) {
		if (loadStatus == TrackResolver.ERROR_NO_STREAM || loadStatus == TrackResolver.ERROR_UNREADABLE) {
			this.activity.trackError = msg;
		}
	}
}
