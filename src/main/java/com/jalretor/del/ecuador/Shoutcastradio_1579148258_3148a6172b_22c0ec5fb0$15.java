/*
 * Resolver callback tied to one audio item. A resolved track is handed to the activity's
 * playResolvedTrack along with that item. An error message is kept in resolveError only for the
 * no-stream and unreadable codes, and other error codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$15
    implements TrackResolver.ResultListener
{

    final Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 outer;
    final AudioItem audioItem;

    Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$15(Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 activity, AudioItem item)
    {
        outer = activity;
        audioItem = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        outer.playResolvedTrack(audioItem, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        if(i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
            outer.resolveError = s;
    }
}
