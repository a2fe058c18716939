package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578889821_4c11c9422e_52308c3c4f this$0;
    final AudioItem val$a;

    Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$15(Shoutcastradio_1578889821_4c11c9422e_52308c3c4f activity,final AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onResolved(final ResolvedTrack trackUri) {
        this$0.onTrackResolved(val$a, trackUri);
    }

    @Override
    public final void onError(final String errorDetails, final int errType) {
        // Only error types -3 and -1 record the details on the activity; other types have no
        // effect.
        if (errType == -3 || errType == -1)
            this$0.lastErrorDetails = errorDetails;
    }
}
