/*
 * Listens for the result of resolving one AudioItem. On success it hands the resolved track to the
 * activity's playResolvedTrack together with the item. On failure it stores the message for the
 * activity, but only for the no-stream and unreadable codes, and all other errors are dropped.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973249_95f074afec_aa6e4e7420$15 implements TrackResolver.ResultListener {
   
   Shoutcastradio_1578973249_95f074afec_aa6e4e7420$15(Shoutcastradio_1578973249_95f074afec_aa6e4e7420 activity, AudioItem item) {
      
      this.outer = activity;
      this.audioItem = item;
   }

   @Override
   public final void onResolved(final ResolvedTrack resolvedTrack) {
      this.outer.playResolvedTrack(this.audioItem, resolvedTrack);
   }

   @Override
   public final void onError(final String message, final int code) {
      if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
         this.outer.resolveErrorMessage = message;
      }
   }

   
   final Shoutcastradio_1578973249_95f074afec_aa6e4e7420 outer;
   final AudioItem audioItem;
}
