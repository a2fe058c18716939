/*
 * Listener for the result of resolving one audio item's stream: a resolved track is passed to the
 * activity to play together with that item, while errors only update its status message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$15
	implements TrackResolver.ResultListener
{

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack)
	{
		activity.playResolvedTrack(audioItem, resolvedtrack);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only these two error codes store the message. Any other code is dropped without changing
		// anything.
		if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
			activity.lastStatusMessage = s;
	}

	final Shoutcastradio_1578886765_1fd662eae7_26cdeb6969 activity;
	final com.jalretor.del.ecuador.AudioItem audioItem;

	Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$15(Shoutcastradio_1578886765_1fd662eae7_26cdeb6969 activity, AudioItem audioitem)
	{
		this.activity = activity;
		audioItem = audioitem;
	}
}
