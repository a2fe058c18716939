/*
 * Holds the activity and one AudioItem so that a TrackResolver result can be routed back to that
 * activity for that item. Only two error kinds have any effect: they store the message in the
 * activity's trackErrorMessage.
 */
package com.jalretor.del.ecuador;

/**
 * Receives resolution results for audioItem and passes the resolved track on together with that
 * item.
 */
final class Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$15 implements TrackResolver.ResultListener
{
    final Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$15(Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 shoutcastradio, AudioItem audioitem)
    {
        activity = shoutcastradio;
        audioItem = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        activity.playResolvedTrack(audioItem, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Any other error code is dropped here with no change to the activity.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
        {
            activity.trackErrorMessage = s;
        }
    }
}
