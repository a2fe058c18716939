/*
 * Receives the result of resolving a track and hands it to the activity, which plays the resolved
 * track with the item it was requested for.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579213813_e4f5928191_50819c881b$15 implements TrackResolver.ResultListener
{
    final Shoutcastradio_1579213813_e4f5928191_50819c881b activity;
    final AudioItem item;

    Shoutcastradio_1579213813_e4f5928191_50819c881b$15(Shoutcastradio_1579213813_e4f5928191_50819c881b activity, AudioItem audioItem)
    {
      this.activity = activity;
      this.item = audioItem;
    }

    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        activity.playResolvedTrack(item, resolvedtrack);
    }

    public final void onError(String message, int code)
    {
        // Only the no-stream and unreadable errors store their message on the activity. Other
        // error codes are ignored.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE)
            activity.resolveMessage = message;
    }
}
