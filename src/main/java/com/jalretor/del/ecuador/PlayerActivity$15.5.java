package com.jalretor.del.ecuador;

/**
 * Listener for resolving the captured item. It hands the result to the activity together with that
 * item.
 */
final class PlayerActivity$15 implements TrackResolver.ResultListener
{
    final /* synthetic */ PlayerActivity this$0;
    final /* synthetic */ AudioItem val$item;
    
    PlayerActivity$15(final PlayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        this.this$0.playResolvedTrack(this.val$item, resolvedTrack);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 update the message. All other codes are ignored.
        if (code == -3 || code == -1) {
            this.this$0.trackStatusMessage = message;
        }
    }
}
