/*
 * Result listener for resolving one item's stream. On success it passes the activity, the item and
 * the resolved track to the activity's static handler. On error it stores the message in the
 * activity only for the no-stream and unreadable codes; any other code leaves the earlier message
 * in place.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886456_349b96630b_5c3edff9ed$15
    implements TrackResolver.ResultListener
{
    final Shoutcastradio_1578886456_349b96630b_5c3edff9ed activity;
    final AudioItem item;

    Shoutcastradio_1578886456_349b96630b_5c3edff9ed$15(Shoutcastradio_1578886456_349b96630b_5c3edff9ed shoutcastradio_1578886456_349b96630b_5c3edff9ed, AudioItem audioitem)
    {
        activity = shoutcastradio_1578886456_349b96630b_5c3edff9ed;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.handleResolvedTrack(activity, item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        if(i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
            activity.errorMessage = s;
    }
}
