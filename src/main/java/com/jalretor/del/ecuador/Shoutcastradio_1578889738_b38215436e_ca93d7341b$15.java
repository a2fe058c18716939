package com.jalretor.del.ecuador;

/**
 * Sends a resolved track to the outer class. Only error codes -3 and -1 record the message, and
 * all other errors are ignored.
 */
final class Shoutcastradio_1578889738_b38215436e_ca93d7341b$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578889738_b38215436e_ca93d7341b this$0;
    final AudioItem val$item;

    Shoutcastradio_1578889738_b38215436e_ca93d7341b$15(Shoutcastradio_1578889738_b38215436e_ca93d7341b this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack res) {
        this.this$0.handleResolvedTrack(this.val$item, res);
    }

    @Override
    public final void onError(String errMess, int errCode) {
        if (errCode == -3 || errCode == -1) {
            this.this$0.lastErrorMessage = errMess;
        }
    }
}
