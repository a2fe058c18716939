/*
 * Passes the resolver's outcome for one AudioItem back to the activity: a resolved track goes to
 * handleResolvedTrack, while an error only records its message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579216744_59187158ae_b361ee588b$15
    implements TrackResolver.ResultListener
{

    final Shoutcastradio_1579216744_59187158ae_b361ee588b activity;
    final AudioItem item;

    Shoutcastradio_1579216744_59187158ae_b361ee588b$15(Shoutcastradio_1579216744_59187158ae_b361ee588b activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        Shoutcastradio_1579216744_59187158ae_b361ee588b.handleResolvedTrack(activity, item, resolvedtrack);
    }

    /**
     * Only ERROR_NO_STREAM and ERROR_UNREADABLE set errorMessage; any other code is ignored and
     * leaves the earlier message in place.
     */
    @Override
    public final void onError(String s, int i)
    {
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
        {
            activity.errorMessage = s;
        }
    }
}
