package com.jalretor.del.ecuador;

/**
 * Receives the result of resolving an audio item
 */
final class Shoutcastradio_1579219038_fad58089fb_bafbd05f78$15 implements TrackResolver.ResultListener
{
	final Shoutcastradio_1579219038_fad58089fb_bafbd05f78 activity;

	final AudioItem item;
	
	Shoutcastradio_1579219038_fad58089fb_bafbd05f78$15(Shoutcastradio_1579219038_fad58089fb_bafbd05f78 main, AudioItem item)
	{
		activity = main;
		this.item = item;
	}
	
	/**
	 * Audio item has been resolved
	 */
	@Override
	public final void onResolved(ResolvedTrack track)
	{
		// Hands the resolved track and the original item to the activity.
		activity.playResolvedTrack(item, track);
	}

	/**
	 * Error loading resolved audio item
	 * @param errorMessage Error description
	 * @param errorCode Error code
	 */
	@Override
	public final void onError(String errorMessage, int errorCode)
	{
		// Only error codes -3 and -1 record the message in loadError. Other codes are ignored.
		if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE)
		{
			activity.loadError = errorMessage;
		}
	}
}
