package com.jalretor.del.ecuador;

final class MediaPlaybackActivity$15 implements TrackResolver.ResultListener {
    final MediaPlaybackActivity this$0;
    final AudioItem val$item;

    MediaPlaybackActivity$15(MediaPlaybackActivity activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }
    
    @Override
    public final void onResolved(ResolvedTrack track) {
        this.this$0.playResolvedTrack(this.val$item, track);
    }
    
    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message. Any other code is ignored, and each recorded
        // message overwrites the previous one.
        if ((code == -3) || (code == -1)) {
            this.this$0.resolveErrorMessage = message;
        }
    }
}
