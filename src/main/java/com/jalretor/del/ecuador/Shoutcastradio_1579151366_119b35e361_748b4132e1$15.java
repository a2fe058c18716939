/*
 * Forwards a track-resolution result for one audio item to the activity: on success it plays the
 * resolved track, and on an error it may record the message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579151366_119b35e361_748b4132e1$15 implements TrackResolver.ResultListener {

	final Shoutcastradio_1579151366_119b35e361_748b4132e1 activity;
	final AudioItem audioItem;
	
	Shoutcastradio_1579151366_119b35e361_748b4132e1$15(Shoutcastradio_1579151366_119b35e361_748b4132e1 shoutcastradio_1579151366_119b35e361_748b4132e1, AudioItem audioitem)
	{
		activity = shoutcastradio_1579151366_119b35e361_748b4132e1;
		audioItem = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack)
	{
		activity.playResolvedTrack(audioItem, resolvedtrack);
	}
	
	@Override
	public final void onError(String errorMessage, int errorCode) {
		// only these two error codes keep their message
		if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE)) {
			// Any other error code leaves the activity's previous resolveErrorMessage unchanged.
			activity.resolveErrorMessage = errorMessage;
		}
	}
}
