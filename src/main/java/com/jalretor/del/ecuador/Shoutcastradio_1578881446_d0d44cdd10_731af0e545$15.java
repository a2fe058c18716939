/*
 * Bundles the owning activity and an audio item into a track-resolution callback: a successful
 * result goes to the activity's static handleResolvedTrack with that same item, and an error may
 * record its message on the activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578881446_d0d44cdd10_731af0e545$15 implements TrackResolver.ResultListener
{

	final Shoutcastradio_1578881446_d0d44cdd10_731af0e545 activity;
	final AudioItem item;

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack)
	{
		Shoutcastradio_1578881446_d0d44cdd10_731af0e545.handleResolvedTrack(activity, item, resolvedtrack);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only ERROR_NO_STREAM and ERROR_UNREADABLE store the message in errorMessage; any other
		// code returns and leaves the activity unchanged.
		if (code != TrackResolver.ERROR_NO_STREAM && code != TrackResolver.ERROR_UNREADABLE)
		{
			return;
		} else
		{
			activity.errorMessage = message;
			return;
		}
	}

	Shoutcastradio_1578881446_d0d44cdd10_731af0e545$15(Shoutcastradio_1578881446_d0d44cdd10_731af0e545 owner, AudioItem audioitem)
	{
		activity = owner;
		item = audioitem;
	}
}
