/*
 * Binds a player activity and one AudioItem to a TrackResolver result listener, so the resolver's
 * callback can reach back to the player for that item.
 */
package com.jalretor.del.ecuador;

/**
 * Receives the resolution result for item. A resolved track is handed to playResolvedTrack.
 */
final class Shoutcastradio_Player$15 implements TrackResolver.ResultListener
{
    final Shoutcastradio_Player activity;
    final AudioItem item;

    Shoutcastradio_Player$15(Shoutcastradio_Player player, AudioItem item)
    {
        activity = player;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track)
    {
        activity.playResolvedTrack(item, track);
    }

    @Override
    public final void onError(String errorCode, int recovery)
    {
        // Only these two recovery values store errorCode; any other value leaves lastTrackError
        // unchanged.
        if ((recovery == TrackResolver.ERROR_NO_STREAM) || (recovery == TrackResolver.ERROR_UNREADABLE))
            activity.lastTrackError = errorCode;
    }
}
