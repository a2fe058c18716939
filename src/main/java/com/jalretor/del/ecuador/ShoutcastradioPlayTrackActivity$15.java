package com.jalretor.del.ecuador;

/**
 * Forwards a resolved track, together with the captured AudioItem, to the activity.
 */
final class ShoutcastradioPlayTrackActivity$15 implements TrackResolver.ResultListener { final ShoutcastradioPlayTrackActivity this$0; final AudioItem val$audioItem;
  
  ShoutcastradioPlayTrackActivity$15(ShoutcastradioPlayTrackActivity activity, AudioItem audioItem) { this.this$0 = activity;
    
    this.val$audioItem = audioItem; }
  
  @Override
  public final void onResolved(ResolvedTrack resolvedTrack) { this.this$0.playResolvedTrack(this.val$audioItem, resolvedTrack); }
  
  @Override
  public final void onError(String message, int code) {
    // Only these error codes keep the message.
    if (code == -3 || code == -1) {
      this.this$0.resolveErrorMessage = message;
    }
  }
}
