/*
 * Receives the result of resolving one AudioItem's track. On success it hands the item and
 * resolved track to playResolvedTrack. On error it may store the message on the activity.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayTrackActivity$15 implements TrackResolver.ResultListener { final ShoutcastradioPlayTrackActivity outer; final AudioItem item;
  
  ShoutcastradioPlayTrackActivity$15(ShoutcastradioPlayTrackActivity activity, AudioItem audioItem) { this.outer = activity;
    
    this.item = audioItem; }
  
  @Override
  public final void onResolved(ResolvedTrack resolvedTrack) { this.outer.playResolvedTrack(this.item, resolvedTrack); }
  
  @Override
  public final void onError(String message, int code) {
    // Only these error codes keep the message.
    if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
      // For any other code, the activity's earlier resolveErrorMessage value is left unchanged.
      this.outer.resolveErrorMessage = message;
    }
  }
}
