/*
 * Relays TrackResolver results to the activity, passing a resolved track to trackResolved together
 * with the AudioItem it belongs to.
 */
package com.jalretor.del.ecuador;

final class TrackResolverListener implements TrackResolver.ResultListener {
	final Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6 activity;
	final AudioItem i;

	TrackResolverListener(Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6 a, AudioItem i) { super(); this.activity = a; this.i = i; }
	
	@Override
	public final void onResolved(ResolvedTrack track) {
		activity.trackResolved(i, track);
	}
	@Override
	public final void onError(String msg, int error_code) {
		if (error_code == TrackResolver.ERROR_NO_STREAM || error_code == TrackResolver.ERROR_UNREADABLE) {
			activity.trackErrorMessage = msg;
		}
	}
}
