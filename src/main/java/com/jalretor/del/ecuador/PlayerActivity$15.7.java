/*
 * Callback tying one resolver request to its activity and audio item: a resolved track goes
 * straight to the activity for playback, together with the item it was requested for.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackResolver.ResultListener
{
    
    PlayerActivity$15 (PlayerActivity activity, AudioItem audioitem)
    {
        super();
        owner = activity;
        audioItem = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        owner.playResolvedTrack(audioItem, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only the unreadable and no-stream codes record the message in resolverError; any other
        // code returns without changing the activity.
        switch (i)
        {
        default:
            return;

        case TrackResolver.ERROR_UNREADABLE: 
        case TrackResolver.ERROR_NO_STREAM: 
            owner.resolverError = s;
            break;
        }
    }

    final PlayerActivity owner;
    final AudioItem audioItem;
}
