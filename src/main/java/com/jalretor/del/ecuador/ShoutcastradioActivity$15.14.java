/*
 * Passes one audio item's resolved track to the activity for playback, and keeps only no-stream or
 * unreadable status messages as the activity's statusMessage.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements Fetcher.ResultListener {
      ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item)
      {
        this.activity = activity;
        this.item = item;
      }
      
      @Override
      public final void onResult(TrackResult result)
      {
        activity.playResolvedTrack(item, result);
      }
      
      @Override
      public final void onStatus(String message, int code)
      {
        // Any other code is ignored, so an earlier message stays in place.
        if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE)) {
          activity.statusMessage = message;
        }
      }
      
  final ShoutcastradioActivity activity;
  final AudioItem item;
    }
