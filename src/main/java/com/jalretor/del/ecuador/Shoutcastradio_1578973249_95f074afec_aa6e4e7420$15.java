package com.jalretor.del.ecuador;

/**
 * Listener bound to one activity and the item given to the constructor. It hands a resolved track
 * back to the activity.
 */
final class Shoutcastradio_1578973249_95f074afec_aa6e4e7420$15 implements TrackResolver.ResultListener {
   
   Shoutcastradio_1578973249_95f074afec_aa6e4e7420$15(Shoutcastradio_1578973249_95f074afec_aa6e4e7420 activity, AudioItem item) {
      
      this.this$0 = activity;
      this.val$a = item;
   }

   @Override
   public final void onResolved(final ResolvedTrack resolvedTrack) {
      this.this$0.playResolvedTrack(this.val$a, resolvedTrack);
   }

   @Override
   public final void onError(final String message, final int code) {
      // Only codes -3 and -1 record the message; every other error code is ignored here.
      if (code == -3 || code == -1) {
         this.this$0.resolveErrorMessage = message;
      }
   }

   
   final Shoutcastradio_1578973249_95f074afec_aa6e4e7420 this$0;
   final AudioItem val$a;
}
