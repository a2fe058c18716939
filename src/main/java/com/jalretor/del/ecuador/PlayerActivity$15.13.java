/*
 * Passes a resolver's outcome back to the player activity together with the audio item captured at
 * construction.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15
    implements TrackResolver.ResultListener
{

    PlayerActivity$15(PlayerActivity activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        outer.playResolvedTrack(item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
storeMessage:
        {
            // Only the unreadable and no-stream error codes store their message on the activity;
            // any other code leaves the previous message in place.
            if (i != TrackResolver.ERROR_UNREADABLE && i != TrackResolver.ERROR_NO_STREAM)
                break storeMessage;
            outer.trackErrorMessage = s;
        }
    }

    final PlayerActivity outer;
    final AudioItem item;
}
