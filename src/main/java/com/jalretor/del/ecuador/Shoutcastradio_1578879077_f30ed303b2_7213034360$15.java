package com.jalretor.del.ecuador;

/**
 * Resolver listener tied to one activity and one item.
 */
final class Shoutcastradio_1578879077_f30ed303b2_7213034360$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578879077_f30ed303b2_7213034360 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578879077_f30ed303b2_7213034360$15(Shoutcastradio_1578879077_f30ed303b2_7213034360 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        // Passes the resolved track together with the item it was requested for.
        this.this$0.playResolvedTrack(this.val$item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message; every other code is ignored.
        switch(code) {
            case -3:
            case -1:
                this.this$0.resolverStatusMessage = message;
            default:
        }
    }
}
