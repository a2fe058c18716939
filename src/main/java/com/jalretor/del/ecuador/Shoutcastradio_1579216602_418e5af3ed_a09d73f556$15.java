/*
 * Listens for a TrackResolver result for one audio item. A resolved track goes to the owning
 * activity to play, and for the no-stream and unreadable error codes the failing URL is stored on
 * the activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579216602_418e5af3ed_a09d73f556$15 implements TrackResolver.ResultListener
{
	final Shoutcastradio_1579216602_418e5af3ed_a09d73f556 owner;
	final AudioItem item;
	
	
	Shoutcastradio_1579216602_418e5af3ed_a09d73f556$15(
			Shoutcastradio_1579216602_418e5af3ed_a09d73f556 activity, AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}
	
	
	@Override
	public final void onResolved(ResolvedTrack track)
	{
		owner.playResolvedTrack(item, track);
	}
	
	
	@Override
	public final void onError(String url, int code)
	{
		// Any other error code leaves errorUrl unchanged.
		if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE)
		{
			owner.errorUrl = url;
		}
	}
}
