/*
 * Passes the result of resolving one AudioItem back to the outer activity: a resolved track is
 * played through playResolvedTrack together with that same item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$15 implements TrackResolver.ResultListener
{
    final Shoutcastradio_1578674767_580e8e34e5_4e63b675c6 outer;
    final AudioItem item;

    Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$15(Shoutcastradio_1578674767_580e8e34e5_4e63b675c6 shoutcastradio_1578674767_580e8e34e5_4e63b675c6, AudioItem audioItem)
    {
        this.outer = shoutcastradio_1578674767_580e8e34e5_4e63b675c6;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack trackInfo)
    {
        this.outer.playResolvedTrack(this.item, trackInfo);
    }

    @Override
    public final void onError(String error, int resolverCode)
    {
        // Only these two resolver codes store the message in resolveError; any other code is
        // dropped with no effect.
        if( resolverCode == TrackResolver.ERROR_NO_STREAM || resolverCode == TrackResolver.ERROR_UNREADABLE )
        {
            outer.resolveError = error;
        }
    }
}
