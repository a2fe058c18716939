package com.jalretor.del.ecuador;

final class Shoutcastradio_1578949329_63527e03f1_68d9a623a1$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578949329_63527e03f1_68d9a623a1 this$0;
    final AudioItem val$a;

    Shoutcastradio_1578949329_63527e03f1_68d9a623a1$15(Shoutcastradio_1578949329_63527e03f1_68d9a623a1 outer,
            AudioItem item) {
        this$0 = outer;
        val$a = item;
    }

    @Override
    public final void onResolved(ResolvedTrack r) {
        // Passes the result along with the item captured when this listener was created.
        this$0.playResolvedTrack(val$a, r);
    }

    @Override
    public final void onError(String message, int error) {
        // only error codes -3 and -1 keep their message
        if (error == -3 || error == -1) {
            // For any other code the previous message stays unchanged.
            this$0.resolveErrorMessage = message;
        }
    }
}
