/*
 * Receives the track resolution for one AudioItem on behalf of its owner: a success plays the
 * resolved track, and a failure at most records the error text.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579060627_997ab3003e_a324e05ee7$15 implements TrackResolver.ResultListener
{
    final Shoutcastradio_1579060627_997ab3003e_a324e05ee7 owner;
    final AudioItem item;

    Shoutcastradio_1579060627_997ab3003e_a324e05ee7$15(Shoutcastradio_1579060627_997ab3003e_a324e05ee7 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack)
    {
        owner.playResolvedTrack(item, resolvedTrack);
    }

    @Override
    public final void onError(String errorMessage, int errorCode)
    {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE store their message in
        // owner.resolveErrorMessage; any other code is dropped without effect here.
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE)
        {
            owner.resolveErrorMessage = errorMessage;
        }
    }
}
