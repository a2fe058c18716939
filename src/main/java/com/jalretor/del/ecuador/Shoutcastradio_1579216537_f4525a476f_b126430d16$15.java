/*
 * Receives the outcome of resolving an AudioItem: a resolved track is passed with its item to the
 * owner's playResolvedTrack, while an error at most records its message in the owner's
 * lastErrorMessage.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579216537_f4525a476f_b126430d16$15 implements TrackResolver.ResultListener
{
    final Shoutcastradio_1579216537_f4525a476f_b126430d16 owner;
    final AudioItem item;

    Shoutcastradio_1579216537_f4525a476f_b126430d16$15(Shoutcastradio_1579216537_f4525a476f_b126430d16 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track)
    {
        owner.playResolvedTrack(item, track);
    }

    @Override
    public final void onError(String errorMessage, int resultCode)
    {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE store the message; any other result code is
        // ignored.
        if (resultCode == TrackResolver.ERROR_NO_STREAM || resultCode == TrackResolver.ERROR_UNREADABLE)
        {
            owner.lastErrorMessage = errorMessage;
        }
    }
}
