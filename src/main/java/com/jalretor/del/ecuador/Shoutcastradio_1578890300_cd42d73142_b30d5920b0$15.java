/*
 * Receives the result of resolving one audio item's track and passes it back to the owning
 * activity. A resolved track goes to onTrackResolved together with the item. An error message is
 * kept on the activity only for the unreadable and no-stream codes; other codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890300_cd42d73142_b30d5920b0$15
	implements TrackResolver.ResultListener
{

	Shoutcastradio_1578890300_cd42d73142_b30d5920b0$15(Shoutcastradio_1578890300_cd42d73142_b30d5920b0 shoutcastradioactivity, AudioItem audioitem)
	{
		this.activity = shoutcastradioactivity;
		item = audioitem;
	}

	@Override
	public final void onError(String errorMessage, int errorCode)
	{
		if (errorCode == TrackResolver.ERROR_UNREADABLE || errorCode == TrackResolver.ERROR_NO_STREAM)
			this.activity.lastErrorMessage = errorMessage;
	}
	
	@Override
	public final void onResolved(ResolvedTrack resolvedTrack)
	{
		this.activity.onTrackResolved(item, resolvedTrack);
	}

	final Shoutcastradio_1578890300_cd42d73142_b30d5920b0 activity;
	final AudioItem item;
}
