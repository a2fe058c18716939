/*
 * Relays a track-resolution result to the activity: a resolved track is played together with the
 * stored item, and certain errors record the failing playlist URL.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$15 implements TrackResolver.ResultListener
{
	final Shoutcastradio_1579060422_681a962f09_f7e5edbc7a activity;
	final AudioItem item;

	Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$15(Shoutcastradio_1579060422_681a962f09_f7e5edbc7a activity,
			AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(final ResolvedTrack r)
	{
		activity.playResolvedTrack(item, r);
	}

	@Override
	public final void onError(final String playlistURL, final int errCode)
	{
		// Any other error code leaves lastPlaylistUrl unchanged.
		if (errCode == TrackResolver.ERROR_NO_STREAM || errCode == TrackResolver.ERROR_UNREADABLE)
		{
			activity.lastPlaylistUrl = playlistURL;
		}
	}
}
