/*
 * Receives the result of resolving a track for one audio item. A resolved track goes to the
 * activity's playResolvedTrack. An error is stored as lastErrorMessage only when its type is
 * ERROR_NO_STREAM or ERROR_UNREADABLE, and any other error type is ignored.
 */
package com.jalretor.del.ecuador;

final class AudioPlayerActivity$15 implements TrackResolver.ResultListener
{
	final AudioPlayerActivity outer;
	final AudioItem item;

	AudioPlayerActivity$15(AudioPlayerActivity outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack track)
	{
		outer.playResolvedTrack(item, track);
	}

	@Override
	public final void onError(String message, int messageType)
	{
		if (messageType == TrackResolver.ERROR_NO_STREAM || messageType == TrackResolver.ERROR_UNREADABLE)
			outer.lastErrorMessage = message;
	}
}
