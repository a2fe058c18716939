/*
 * Receives the result of resolving one audio item for the activity. A resolved track is passed
 * with its item to the activity's playResolvedTrack, while an error only records the message on
 * the activity.
 */
package com.jalretor.del.ecuador;

final 
class Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$15 implements TrackResolver.ResultListener {
	private final AudioItem item;
	private final Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity;
	Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$15 (Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(final ResolvedTrack resolvedTrack) {
		activity.playResolvedTrack(item, resolvedTrack);
	}

	/**
	 * For any other result code the message is dropped, resolveErrorMessage keeps its earlier
	 * value, and nothing else happens here.
	 */
	@Override
	public final void onError(final String resultMessage, final int resultCode) {
		// keep the message only for result codes -3 and -1
		if (resultCode == TrackResolver.ERROR_NO_STREAM
				|| resultCode == TrackResolver.ERROR_UNREADABLE) {
			activity.resolveErrorMessage = resultMessage;
		}
	}

}
