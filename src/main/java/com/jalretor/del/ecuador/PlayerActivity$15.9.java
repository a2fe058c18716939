/*
 * Forwards the result of resolving one AudioItem to PlayerActivity: a resolved track goes to
 * playResolvedTrack with that item, and an error is kept only for two codes.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackResolver.ResultListener
{
	final PlayerActivity outer;
	final AudioItem item;

	PlayerActivity$15(PlayerActivity activity, AudioItem audioItem)
	{
		this.outer = activity;
		item = audioItem;
	}

	@Override
	public final void onResolved(ResolvedTrack track)
	{
		outer.playResolvedTrack(item, track);
	}

	@Override
	public final void onError(String error, int errorCode)
	{
		// Any other error code is dropped without changing the activity.
		if((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE))
			outer.lastError = error;
	}
}
