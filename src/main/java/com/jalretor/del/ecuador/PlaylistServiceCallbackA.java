/*
 * Passes the result of resolving one audio item back to the owning activity, pairing each resolved
 * track with the item this callback was built for.
 */
package com.jalretor.del.ecuador;

final class PlaylistServiceCallbackA
        implements
                TrackResolver.ResultListener
{
    private final Shoutcastradio_1578884165_c2855fb363_3e3aa80aff owner;
    private final AudioItem item;

    PlaylistServiceCallbackA(Shoutcastradio_1578884165_c2855fb363_3e3aa80aff owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track)
    {
        owner.onTrackResolved(item, track);
    }

    @Override
    public final void onError(
            String message,
            int type)
    {
        // Only the no-stream and unreadable error types store their message in the owner's
        // errorMessage; any other type is ignored.
        switch (type) {
        case TrackResolver.ERROR_NO_STREAM:
        case TrackResolver.ERROR_UNREADABLE:
            owner.errorMessage = message;
            break;
        }
    }
}
