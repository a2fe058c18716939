/*
 * Passes track resolution results to the activity: a resolved track goes to resolvedTrackReceived
 * together with the item it was requested for, and error messages are kept only for two statuses.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_ResolvedTrackListener implements TrackResolver.ResultListener
{
	final Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a activity;
	final AudioItem item;

	Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_ResolvedTrackListener(Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack)
	{
		// The stored item ties the result back to the request.
		activity.resolvedTrackReceived(item, resolvedTrack);
	}

	@Override
	public final void onError(String s, int errorStatus)
	{
		// Keep the message only for error statuses -3 and -1
		if (errorStatus == TrackResolver.ERROR_NO_STREAM || errorStatus == TrackResolver.ERROR_UNREADABLE) 
		{
			activity.resolveErrorMessage = s;
		}
	}
}
