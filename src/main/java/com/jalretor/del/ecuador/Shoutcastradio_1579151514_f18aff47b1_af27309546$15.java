/*
 * Forwards a track resolver's outcome for one audio item to the owning activity, which plays a
 * resolved track or stores an error message.
 */
package com.jalretor.del.ecuador;

//Synthetic comment -- inner class
final class Shoutcastradio_1579151514_f18aff47b1_af27309546$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1579151514_f18aff47b1_af27309546 owner;	
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1579151514_f18aff47b1_af27309546$15(Shoutcastradio_1579151514_f18aff47b1_af27309546 activity,
			final AudioItem item) {
		owner = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(final ResolvedTrack track) {
		owner.playResolvedTrack(item, track);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only these two codes set errorMessage; any other code leaves the previous value
		// untouched.
		if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
			owner.errorMessage = message;
		}
	}
}
