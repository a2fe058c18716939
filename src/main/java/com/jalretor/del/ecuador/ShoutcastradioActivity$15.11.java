/*
 * Passes a resolved track, together with the audio item captured at construction, to the activity
 * for playback; for resolver errors, only the two listed codes store their message.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener
{
	final ShoutcastradioActivity activity;
	final AudioItem audioItem;
	
	ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		this.activity = activity;
		this.audioItem = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack)
	{
		this.activity.playResolvedTrack(this.audioItem, resolvedTrack);
	}

	@Override
	public final void onError(String message, int errorCode)
	{
		// Any other code leaves resolveErrorMessage unchanged.
		switch(errorCode)
		{
		default:
			break;
		case TrackResolver.ERROR_UNREADABLE:
		case TrackResolver.ERROR_NO_STREAM:
			this.activity.resolveErrorMessage = message;
		}
	}
}
