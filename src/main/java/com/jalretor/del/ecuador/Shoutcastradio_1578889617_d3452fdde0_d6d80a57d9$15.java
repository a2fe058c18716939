/*
 * Forwards a track resolver's outcome to the outer object: a resolved track is played with the
 * captured audio item, and an error message is kept only for the no-stream and unreadable codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$15
	implements TrackResolver.ResultListener
{
	final Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 outer;
	final AudioItem item;

	Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$15(Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 outer, AudioItem audioitem)
	{
		super();
		this.outer = outer;
		this.item = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedtrack)
	{
		outer.playResolvedTrack(item, resolvedtrack);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Other error codes are ignored, and errorMessage keeps its earlier value.
		if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
		{
			outer.errorMessage = s;
		}
	}
}
