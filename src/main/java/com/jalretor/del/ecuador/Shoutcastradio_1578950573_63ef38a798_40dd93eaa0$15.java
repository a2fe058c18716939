/*
 * Listener for the resolution of one audio item: a resolved track is handed to the activity to
 * play, and for the two listed error codes the error message is stored on the activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$15
    implements TrackResolver.ResultListener
{

    final AudioItem audioItem;
    final Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 outer;

	Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$15(
            Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 activity, AudioItem audioitem)
    {
        outer = activity;
        audioItem = audioitem;
	}

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        // Passes along the item captured at construction, so the activity knows which item the
        // track belongs to.
        outer.playResolvedTrack(audioItem, resolvedtrack);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        // Only error codes -3 and -1 keep their message
        if(errorCode != TrackResolver.ERROR_NO_STREAM && errorCode != TrackResolver.ERROR_UNREADABLE)
            return;
        // For any other code, resolveError keeps its previous value.
        outer.resolveError= message;
    }
}
