/*
 * Passes a track resolver's outcome for one AudioItem to the activity. A resolved track goes to
 * the activity's onResolved with that item; an error message is stored in resolverError or
 * dropped, depending on its status.
 */
package com.jalretor.del.ecuador;

final class ResolverListener implements TrackResolver.ResultListener
{
	final Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f activity;
	final AudioItem item;

	ResolverListener (Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved (ResolvedTrack track)
	{
		activity.onResolved (item, track);
	}

	@Override
	public final void onError (String error, int status)
	{
		// Only these error codes keep the message
		if (status == TrackResolver.ERROR_NO_STREAM || status == TrackResolver.ERROR_UNREADABLE)
			activity.resolverError = error;
	}
}
