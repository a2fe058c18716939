/*
 * Receives the result of resolving an AudioItem for the activity: a resolved track goes to the
 * activity's static handleResolvedTrack, and only ERROR_NO_STREAM or ERROR_UNREADABLE failures
 * leave their message in trackError.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$15 implements TrackResolver.ResultListener {
   final AudioItem item;
   final Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c activity;

   Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$15(Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onResolved(ResolvedTrack track) {
      Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c.handleResolvedTrack(this.activity, this.item, track);
   }

   @Override
   public final void onError(String message, int code) {
      // Other error codes are dropped and trackError is left unchanged.
      if(code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
         this.activity.trackError = message;
      }

   }
}
