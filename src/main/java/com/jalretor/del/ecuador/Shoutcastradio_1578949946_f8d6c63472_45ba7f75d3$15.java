/*
 * Callback for resolving an audio item's stream. A resolved track goes to the activity for
 * playback. On a no-stream or unreadable error it records the failing url in the activity.
 */
package com.jalretor.del.ecuador;

final class  Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$15 implements TrackResolver.ResultListener
{
	final Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3 outer;
	final AudioItem item;
	
	Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$15(final Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3 outer, final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack)
	{
		outer.playResolvedTrack(item, resolvedTrack);
	}

	@Override
	public final void onError(final String url, final int status)
	{
		// Any other error status is ignored and leaves failedUrl unchanged.
		if ((status == TrackResolver.ERROR_NO_STREAM) || (status == TrackResolver.ERROR_UNREADABLE))
		{
			outer.failedUrl = url;
		}
	}
}
