/*
 * Passes a track resolution result for one AudioItem to the activity: a resolved track is played,
 * and for the no-stream and unreadable error codes the message is kept in resolveMessage.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5 activity;
    final AudioItem item;
    
    Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$15(Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResolved(ResolvedTrack track)
    {
        activity.playResolvedTrack(item, track);
    }
    
    @Override
    public final void onError(String message, int code)
    {
        // Any other error code is dropped and leaves resolveMessage as it was.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            activity.resolveMessage = message;
        }
    }
}
