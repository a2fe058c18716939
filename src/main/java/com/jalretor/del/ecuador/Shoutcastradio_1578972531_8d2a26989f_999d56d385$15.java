package com.jalretor.del.ecuador;

/**
 * Resolution callback for one audio item. A successful result is passed to the activity together
 * with that item.
 */
final class Shoutcastradio_1578972531_8d2a26989f_999d56d385$15 implements TrackResolver.ResultListener
{
	final Shoutcastradio_1578972531_8d2a26989f_999d56d385 this$0;
	final AudioItem val$a;

	Shoutcastradio_1578972531_8d2a26989f_999d56d385$15(Shoutcastradio_1578972531_8d2a26989f_999d56d385 activity, AudioItem audioitem)
	{
		this$0 = activity;
		val$a = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack)
	{
		this$0.playResolvedTrack(val$a, resolvedtrack);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only the error codes -3 and -1 keep their message.
		if (i == -3 || i == -1)
		{
			// Other codes leave any earlier message unchanged.
			this$0.trackErrorMessage = s;
		}
	}
}
