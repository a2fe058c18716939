/*
 * Receives the result of resolving one AudioItem: a resolved track is handed back to the
 * activity's playResolvedTrack together with the item captured at construction.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879978_ced21a9865_7f247b77a4$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578879978_ced21a9865_7f247b77a4 outer;
    final AudioItem item;

    Shoutcastradio_1578879978_ced21a9865_7f247b77a4$15(Shoutcastradio_1578879978_ced21a9865_7f247b77a4 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.outer.playResolvedTrack(this.item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // Only these two error codes store the message in the activity's errorMessage; any other
        // code is ignored.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.outer.errorMessage = message;
        }

    }
}
