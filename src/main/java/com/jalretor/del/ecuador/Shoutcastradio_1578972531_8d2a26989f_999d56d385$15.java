/*
 * Relays a track resolver's result for one audio item back to the activity: a resolved track goes
 * on to playback, while an error only records its message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578972531_8d2a26989f_999d56d385$15 implements TrackResolver.ResultListener
{
	final Shoutcastradio_1578972531_8d2a26989f_999d56d385 outer;
	final AudioItem audioItem;

	Shoutcastradio_1578972531_8d2a26989f_999d56d385$15(Shoutcastradio_1578972531_8d2a26989f_999d56d385 activity, AudioItem audioitem)
	{
		outer = activity;
		audioItem = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack)
	{
		outer.playResolvedTrack(audioItem, resolvedtrack);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only the error codes -3 and -1 keep their message.
		if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
		{
			// Any other error code leaves trackErrorMessage unchanged.
			outer.trackErrorMessage = s;
		}
	}
}
