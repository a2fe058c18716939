/*
 * Result listener for resolving one audio item: a resolved track is handed to the activity's
 * playResolvedTrack together with that item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879077_f30ed303b2_7213034360$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578879077_f30ed303b2_7213034360 outer;
    final AudioItem audioItem;

    Shoutcastradio_1578879077_f30ed303b2_7213034360$15(Shoutcastradio_1578879077_f30ed303b2_7213034360 activity, AudioItem item) {
        this.outer = activity;
        this.audioItem = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.outer.playResolvedTrack(this.audioItem, track);
    }

    @Override
    public final void onError(String message, int code) {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE store their message in resolverStatusMessage;
        // any other code is ignored.
        switch(code) {
            case TrackResolver.ERROR_NO_STREAM:
            case TrackResolver.ERROR_UNREADABLE:
                this.outer.resolverStatusMessage = message;
            default:
        }
    }
}
