/*
 * Receives the result of resolving one AudioItem for the activity. A resolved track goes straight
 * to playResolvedTrack with the same item, while errors only leave a message behind.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$15
    implements TrackResolver.ResultListener
{

    final Shoutcastradio_1578888993_b31d3966bf_86e63c7c15 outer;
    final AudioItem item;

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        outer.playResolvedTrack(item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only these two codes store the message; any other code is dropped without effect.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
        {
            outer.resolverMessage = s;
        }
    }

    Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$15(Shoutcastradio_1578888993_b31d3966bf_86e63c7c15 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
