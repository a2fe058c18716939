package com.jalretor.del.ecuador;

/**
 * Forwards a resolved track to playResolvedTrack for the item it was created with.
 */
final class RadioActivity$15
	implements TrackResolver.ResultListener
{

	final AudioItem item;
	final RadioActivity activity;

	@Override
	public final void onError(String s, int i)
	{
		// Only codes -3 and -1 keep the message; every other code is ignored.
		if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
		{
			activity.resolveErrorMessage = s;
		}
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack)
	{
		activity.playResolvedTrack(item, resolvedtrack);
	}

	RadioActivity$15(RadioActivity radioActivity, AudioItem audioitem)
	{
		activity = radioActivity;
		item = audioitem;
	}
}
