/*
 * Receives the outcome of resolving an audio item's track for the activity. A resolved track goes
 * with its item to playResolvedTrack, while an error only records a message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888214_260f55c896_8c60b667c6$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1578888214_260f55c896_8c60b667c6 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578888214_260f55c896_8c60b667c6$15(Shoutcastradio_1578888214_260f55c896_8c60b667c6 outer, AudioItem audioitem)
    {
        activity = outer;
        audioItem = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack track)
    {
        activity.playResolvedTrack(audioItem, track);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE store the message in resolveErrorMessage; any
        // other code leaves the activity unchanged.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE)
        {
            activity.resolveErrorMessage = message;
            return;
        } else
        {
            return;
        }
    }
}
