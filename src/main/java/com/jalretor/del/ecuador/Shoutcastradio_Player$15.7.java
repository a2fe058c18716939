/*
 * Callback for resolving one audio item's track. A resolved track is passed to the activity's
 * playResolvedTrack together with that item. Only ERROR_NO_STREAM and ERROR_UNREADABLE store their
 * message in the activity's errorMessage, and every other error type is ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$15 implements com.jalretor.del.ecuador.TrackResolver.ResultListener {

final Shoutcastradio_Player activity;

final com.jalretor.del.ecuador.AudioItem item;

Shoutcastradio_Player$15(Shoutcastradio_Player shoutcastradioPlayer, com.jalretor.del.ecuador.AudioItem audioItem) {
   this.activity = shoutcastradioPlayer;
   this.item = audioItem;
}

@Override
public final void onResolved(ResolvedTrack resolvedTrack) {
   this.activity.playResolvedTrack(this.item, resolvedTrack);
}

@Override
public final void onError(String message, int errorType) {
   if (errorType == TrackResolver.ERROR_NO_STREAM || errorType == TrackResolver.ERROR_UNREADABLE) {
      this.activity.errorMessage = message;
   }
}
}
