/*
 * Passes a track resolver's outcome to the activity: a resolved track is played together with the
 * audio item given at construction, while an error is only recorded on the activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579217334_8919609104_9a5c833876$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1579217334_8919609104_9a5c833876 activity;
    final AudioItem audioItem;

    Shoutcastradio_1579217334_8919609104_9a5c833876$15(Shoutcastradio_1579217334_8919609104_9a5c833876 shoutcastradioplayerbeta,
            AudioItem audioitem)
    {
        activity = shoutcastradioplayerbeta;
        audioItem = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        activity.playResolvedTrack(audioItem, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only these two result codes keep their message.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
        {
            // Any other code leaves the activity's errorMessage as it was.
            activity.errorMessage = s;
        }
    }
}
