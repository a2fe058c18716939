/*
 * Result callback tied to one AudioItem. A resolved track is handed to the outer object's
 * playResolvedTrack together with that item, and some errors leave their message in
 * outer.lastErrorMessage.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578947829_6eebfe661e_930880cb76$15
implements TrackResolver.ResultListener
{

    final Shoutcastradio_1578947829_6eebfe661e_930880cb76 outer;
    final AudioItem item;

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        outer.playResolvedTrack(item, resolvedtrack);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE record the message; ERROR_CANCELLED and any
        // other code return and keep the earlier message.
        switch (code)
        {
        case TrackResolver.ERROR_CANCELLED: 
        default:
            return;

        case TrackResolver.ERROR_NO_STREAM: 
        case TrackResolver.ERROR_UNREADABLE: 
            outer.lastErrorMessage = message;
            break;
        }
    }

    Shoutcastradio_1578947829_6eebfe661e_930880cb76$15(Shoutcastradio_1578947829_6eebfe661e_930880cb76 shoutcastradio_1578947829_6eebfe661e_930880cb76, AudioItem audioitem)
    {
        outer = shoutcastradio_1578947829_6eebfe661e_930880cb76;
        item = audioitem;
    }
}
