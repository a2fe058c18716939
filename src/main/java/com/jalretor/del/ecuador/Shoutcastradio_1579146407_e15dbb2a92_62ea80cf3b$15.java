/*
 * Relays one audio item's track resolution back to the activity: success starts playback of the
 * resolved track, and a no-stream or unreadable failure records the failing URL.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity;
    final AudioItem item;

    Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$15(
            final Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String fileUrl, int errorCode) {
        // Any other error code leaves lastFailedUrl unchanged and does nothing else.
        if (((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE))) {
            this.activity.lastFailedUrl = fileUrl;
        }
    }
}
