/*
 * Receives the result of resolving one audio item's track for the held activity: a resolved track
 * goes, together with the item, to playResolvedTrack, and only the no-stream and unreadable error
 * codes store their message in lastErrorMessage.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879185_d755d51081_7a47cf19b0$15 implements TrackResolver.ResultListener {
  final com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 activity;
  final AudioItem audioItem;
  
  Shoutcastradio_1578879185_d755d51081_7a47cf19b0$15(com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void onResolved(ResolvedTrack resolvedTrack) {
    this.activity.playResolvedTrack(this.audioItem, resolvedTrack);
  }
  
  @Override
  public final void onError(String error, int errorCode) {
    // Any other error code is dropped and the activity is left untouched.
    if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE)) {
      this.activity.lastErrorMessage = error;
    }
  }
}
