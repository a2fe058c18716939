/*
 * Routes a track resolution result back to the activity: success plays the resolved track for the
 * stored item, and some errors record a message.
 */
package com.jalretor.del.ecuador;

final class AudioItemListener implements TrackResolver.ResultListener
{
	final AudioContentActivity outer;
	final AudioItem audioItem;

	AudioItemListener(
			AudioContentActivity paramAudioContentActivity,
			AudioItem paramAudioItem)
	{
		outer = paramAudioContentActivity;
		audioItem = paramAudioItem;
	}

	@Override
	public final void onResolved(ResolvedTrack paramResolvedTrack)
	{
		outer.playResolvedTrack(audioItem, paramResolvedTrack);
	}

	@Override
	public final void onError(String paramString, int paramInt)
	{
		// Only these two error codes keep the message; any other code is dropped.
		if ((paramInt == TrackResolver.ERROR_NO_STREAM) || (paramInt == TrackResolver.ERROR_UNREADABLE)) {
			outer.errorMessage = paramString;
		}
	}
}
