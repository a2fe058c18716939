/*
 * Resolution listener bound to one activity and one audio item: a resolved track is passed to the
 * activity's playResolvedTrack along with that item. An error stores its message in
 * resolveErrorMessage only when the code is ERROR_NO_STREAM or ERROR_UNREADABLE; other codes are
 * ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$15 implements TrackResolver.ResultListener {
   final Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity;
   final AudioItem item;

   Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$15(Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity, AudioItem item) {
      super();
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onError(String message, int errorCode) {
      if(errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
         this.activity.resolveErrorMessage = message;
         return;
      }
   }

   @Override
   public final void onResolved(ResolvedTrack track) {
      this.activity.playResolvedTrack(this.item, track);
   }
}
