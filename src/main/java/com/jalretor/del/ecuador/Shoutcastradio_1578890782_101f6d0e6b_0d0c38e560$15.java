/*
 * Receives the track-resolution result for one audio item: on success it hands the resolved track
 * to the activity to play, and on error it stores the message on the activity only for the
 * no-stream and unreadable codes, ignoring all other codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$15 implements TrackResolver.ResultListener
{
	Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$15(Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack)
    {
    	activity.playResolvedTrack(audioItem, resolvedTrack);
    }

    @Override
    public final void onError(String info, int code)
    {
		if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) activity.resolverMessage = info;
    }

	final Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560 activity;
	final AudioItem audioItem;
}
