/*
 * A result listener tied to one audio item: a resolved track is handed to the activity for
 * playback, and an error message is kept only for the no-stream and unreadable codes, so other
 * error codes are silently ignored.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$15 implements TrackResolver.ResultListener {
  final ShoutcastradioPlayerActivity activity;
  final AudioItem item;

  ShoutcastradioPlayerActivity$15(ShoutcastradioPlayerActivity outer, AudioItem item) {
    activity = outer;
    this.item = item;
  }

  @Override
  public final void onResolved(ResolvedTrack track) {
    activity.playResolvedTrack(item, track);
  }

  @Override
  public final void onError(String message, int code) {
    if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE)) {
      activity.lastErrorMessage = message;
    }
  }
}
