/*
 * Receives the result of resolving one track for the activity: a resolved track is passed with the
 * captured item to playResolvedTrack, while an error stores its message in fetchErrorMessage only
 * for ERROR_NO_STREAM or ERROR_UNREADABLE, and other codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$15 implements TrackResolver.ResultListener {
	
	final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f activity;
	final AudioItem item;
	
	Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$15(final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onResolved(final ResolvedTrack resolvedTrack) {
		this.activity.playResolvedTrack(this.item, resolvedTrack);
	}
	
	@Override
	public final void onError(final String message, final int n) {
		if (n == TrackResolver.ERROR_NO_STREAM || n == TrackResolver.ERROR_UNREADABLE) {
			this.activity.fetchErrorMessage = message;
		}
	}
}
