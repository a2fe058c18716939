/*
 * Receives the result of resolving an AudioItem's stream: a resolved track is played on the
 * activity, while an error only records the failing URL in unresolvedUrl, and only for the
 * no-stream and unreadable codes; other error codes leave the activity unchanged.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$15 implements TrackResolver.ResultListener
{

	/* synthetic field */
	final Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa activity;
	
	/* synthetic field */
	final AudioItem item;

	Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$15(Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa btc, 
			AudioItem ai) 
	{
		this.activity = btc;
		this.item = ai;
	}

	@Override
	public void onResolved(ResolvedTrack track) 
	{
		this.activity.playResolvedTrack(this.item, track);
	}

	@Override
	public void onError(String url, int httpBroadcastDirResponseCode) 
	{
		if ((httpBroadcastDirResponseCode == TrackResolver.ERROR_NO_STREAM ||  httpBroadcastDirResponseCode == TrackResolver.ERROR_UNREADABLE))
		{
			this.activity.unresolvedUrl = url;
		}
	}

}
