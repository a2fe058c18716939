/*
 * Receives the result of resolving a track for one audio item on the captured activity. A resolved
 * track is handed to playResolvedTrack with that item. On an error, the message is kept in
 * resolveErrorMessage only for the no-stream and unreadable codes, and other codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890420_cea89f4772_a877fe096d$15 implements TrackResolver.ResultListener
{
    final Shoutcastradio_1578890420_cea89f4772_a877fe096d activity;
    final AudioItem item;
    
	Shoutcastradio_1578890420_cea89f4772_a877fe096d$15(final Shoutcastradio_1578890420_cea89f4772_a877fe096d activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
    
    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.item, resolvedTrack);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.activity.resolveErrorMessage = message;
        }
    }
}
