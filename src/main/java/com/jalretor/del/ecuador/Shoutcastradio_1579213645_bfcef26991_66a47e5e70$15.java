/*
 * Result listener for resolving one audio item: a resolved track goes with the owner and item to
 * the owner's static onTrackResolved handler, and some error messages are kept on the owner.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579213645_bfcef26991_66a47e5e70$15 implements TrackResolver.ResultListener
{
    final Shoutcastradio_1579213645_bfcef26991_66a47e5e70 owner;
    final AudioItem audioItem;

    Shoutcastradio_1579213645_bfcef26991_66a47e5e70$15(
        Shoutcastradio_1579213645_bfcef26991_66a47e5e70 owner, AudioItem audioItem)
    {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track)
    {
        Shoutcastradio_1579213645_bfcef26991_66a47e5e70.onTrackResolved(owner, audioItem, track);
    }

    @Override
    public final void onError(String errmsg, int errcode)
    {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE store their message in resolveErrorMessage;
        // all other codes are ignored.
        switch (errcode)
        {
        default:
            break;

        case TrackResolver.ERROR_NO_STREAM:
        case TrackResolver.ERROR_UNREADABLE:
            owner.resolveErrorMessage = errmsg;
            break;
        }
    }
}
