/*
 * Receives the TrackResolver result for one AudioItem on behalf of the outer object. A resolved
 * track is passed back with the item to playResolvedTrack. An error updates lastMessage only for
 * ERROR_NO_STREAM or ERROR_UNREADABLE.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578881387_4c88b4c549_18de501413$15 implements TrackResolver.ResultListener
{

    final Shoutcastradio_1578881387_4c88b4c549_18de501413 outer;
    final AudioItem item;

    Shoutcastradio_1578881387_4c88b4c549_18de501413$15(Shoutcastradio_1578881387_4c88b4c549_18de501413 shoutcastradio_1578881387_4c88b4c549_18de501413, AudioItem audioitem)
    {
        outer = shoutcastradio_1578881387_4c88b4c549_18de501413;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        outer.playResolvedTrack(item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int retCode)
    {
        // Any other error code leaves lastMessage as it was.
        if(retCode == TrackResolver.ERROR_NO_STREAM || retCode == TrackResolver.ERROR_UNREADABLE)
            outer.lastMessage = s;
    }
}
