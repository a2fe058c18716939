package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879978_ced21a9865_7f247b77a4$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578879978_ced21a9865_7f247b77a4 this$0;
    final AudioItem val$a;

    Shoutcastradio_1578879978_ced21a9865_7f247b77a4$15(Shoutcastradio_1578879978_ced21a9865_7f247b77a4 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$a = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.this$0.playResolvedTrack(this.val$a, track);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message on the activity. All other codes are ignored.
        if (code == -3 || code == -1) {
            this.this$0.errorMessage = message;
        }

    }
}
