/*
 * Receives the result of resolving an AudioItem: a resolved track goes to the activity with its
 * item for playback, and errors only record which service reported them.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15
		implements TrackResolver.ResultListener 
{
	final ShoutcastradioActivity activity;
	final AudioItem audioItem;

	ShoutcastradioActivity$15(ShoutcastradioActivity activity,
			AudioItem paramAudioItem) 
	{
		this.activity = activity;
		this.audioItem = paramAudioItem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack) 
	{
		activity.playResolvedTrack(audioItem,
				resolvedTrack);
	}

	@Override
	public final void onError(String resolverService, int statusCode) 
	{ 
		// Only these two codes store the service name; every other error code leaves
		// resolverService unchanged.
		if ((statusCode == TrackResolver.ERROR_NO_STREAM)
				|| (statusCode == TrackResolver.ERROR_UNREADABLE)) {
			activity.resolverService = resolverService;
		}
	}
}
