/*
 * Relays a track resolution result for one audio item back to its activity. A resolved track goes
 * to onTrackResolved, and certain errors record the item's id on the activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$15 implements TrackResolver.ResultListener
{
    final Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6 activity;
    final AudioItem audioItem;

    Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$15(Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack)
    {
        activity.onTrackResolved(audioItem, resolvedTrack);
    }

    /**
     * Only ERROR_NO_STREAM and ERROR_UNREADABLE record the id; the latter falls into default,
     * which does nothing more, and any other code is ignored.
     */
    @Override
    public final void onError(String audioItemid, int result)
    {
        switch (result)
        {
            case TrackResolver.ERROR_NO_STREAM:
                // keep the id of the item that could not be resolved
                activity.unresolvedItemId = audioItemid;
                break;

            case TrackResolver.ERROR_UNREADABLE:
                activity.unresolvedItemId = audioItemid;

            default:
                break;
        }
    }
}
