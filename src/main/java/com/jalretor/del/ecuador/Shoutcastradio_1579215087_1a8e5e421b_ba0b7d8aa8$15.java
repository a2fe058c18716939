package com.jalretor.del.ecuador;

/**
 * Listener for resolving the track of audioItem. A resolved track is handed back to the outer
 * instance.
 */
final class Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 this$0;
    final AudioItem val$audioItem;

    Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$15(final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 this$0,
                                                        final AudioItem audioItem) {

        this.this$0 = this$0;
        val$audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this$0.playResolvedTrack(val$audioItem, track);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only codes -3 and -1 store the message. Any other code is ignored here.
        if (errorCode == -3 || errorCode == -1) {
            this$0.errorMessage = message;
        }
    }
}
