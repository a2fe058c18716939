package com.jalretor.del.ecuador;

/**
 * Result listener bound to one AudioItem. A resolved track is forwarded to the activity together
 * with that item.
 */
final class Shoutcastradio_1578973796_dc9455074c_32936f9219$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1578973796_dc9455074c_32936f9219 this$0;

    final AudioItem val$item;

    Shoutcastradio_1578973796_dc9455074c_32936f9219$15(Shoutcastradio_1578973796_dc9455074c_32936f9219 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.this$0.playResolvedTrack(this.val$item, resolvedTrack);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only codes -3 and -1 record a message. Other errors are dropped.
        if ((errorCode == -3) || (errorCode == -1)) {
            this.this$0.lastErrorMessage = errorMessage;
        }
    }
}
