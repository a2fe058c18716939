/*
 * Handles the track resolver's result for one audio item: a resolved track is handed to the outer
 * class to play, and the message of some errors is kept in its resolverError field.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$15 implements TrackResolver.ResultListener {
	final Shoutcastradio_1579210508_1fd221320a_a96a9b91a4 outer; final AudioItem audioItem;
	Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$15(Shoutcastradio_1579210508_1fd221320a_a96a9b91a4 _outer_, AudioItem audioItem) {
		outer = _outer_; this.audioItem = audioItem;
	}
	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) {
		outer.playResolvedTrack(audioItem,resolvedTrack);
	}
	@Override
	public final void onError(String errMsg, int errType) {
		// Only no-stream and unreadable errors store the message; any other error type leaves
		// resolverError as it was.
		if (errType == TrackResolver.ERROR_NO_STREAM || 
			errType == TrackResolver.ERROR_UNREADABLE) {
			outer.resolverError = errMsg;
		}
	}
}
