/*
 * Passes a track resolver's outcome back to the activity for one audio item: a resolved track is
 * played with that item, and only the no-stream and unreadable error codes store their message in
 * lastErrorMessage, while other codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059957_90ef20a500_f7c25622de$15 implements TrackResolver.ResultListener
{
	final Shoutcastradio_1579059957_90ef20a500_f7c25622de activity;
	final AudioItem audioItem;

	Shoutcastradio_1579059957_90ef20a500_f7c25622de$15(Shoutcastradio_1579059957_90ef20a500_f7c25622de activity, AudioItem audioitem)
	{
		this.activity = activity;
		this.audioItem = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack)
	{
		activity.playResolvedTrack(audioItem, resolvedtrack);
	}

	@Override
	public final void onError(String s, int i)
	{
		if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
		{
			activity.lastErrorMessage = s;
		}
	}

}
