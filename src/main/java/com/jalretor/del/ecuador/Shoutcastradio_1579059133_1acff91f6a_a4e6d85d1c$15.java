/*
 * Resolver callback for one audio item: a resolved track is handed to the outer activity to play,
 * while an error stores its message for the two error codes handled here.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$15
	implements TrackResolver.ResultListener
{
	final Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c outer;
	final AudioItem item;

	Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$15(Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack rt)
	{
		outer.playResolvedTrack(item, rt);
	}

	@Override
	public final void onError(String errString, int errCode)
	{
		// Any other error code leaves trackErrorMessage unchanged.
		switch (errCode)
		{
			case TrackResolver.ERROR_NO_STREAM:
			case TrackResolver.ERROR_UNREADABLE: 
				outer.trackErrorMessage = errString;
			default:
				break;
		}
	}
}
