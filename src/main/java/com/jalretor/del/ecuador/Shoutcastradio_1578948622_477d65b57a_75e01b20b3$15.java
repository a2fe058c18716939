/*
 * Receives a TrackResolver result for one AudioItem and passes it to the owner activity. On
 * failure it stores the message only for the no-stream and unreadable error codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578948622_477d65b57a_75e01b20b3$15 implements TrackResolver.ResultListener
{
	final Shoutcastradio_1578948622_477d65b57a_75e01b20b3 owner;
	final AudioItem item;

	Shoutcastradio_1578948622_477d65b57a_75e01b20b3$15( Shoutcastradio_1578948622_477d65b57a_75e01b20b3 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResolved( ResolvedTrack resolved)
	{
		Shoutcastradio_1578948622_477d65b57a_75e01b20b3.applyResolvedTrack(owner, item, resolved);
	}

	@Override
	public final void onError(String broadcastResult, int code)
	{
		// Any other error code leaves lastResolveError as it was.
		if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE)
		{
			owner.lastResolveError = broadcastResult;
		}
	}
}
