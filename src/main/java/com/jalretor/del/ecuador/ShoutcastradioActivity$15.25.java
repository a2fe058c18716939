package com.jalretor.del.ecuador;

/**
 * Only codes -3 and -1 store the message; other error codes are ignored.
 */
final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {
    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$15(final ShoutcastradioActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        this.this$0.playResolvedTrack(this.val$item, resolvedTrack);
    }

    @Override
    public final void onError(final String message, final int code) {
        if (code == -3 || code == -1) {
            this.this$0.errorMessage = message;
        }
    }
}
