/*
 * Receives the result of resolving one audio item's track. A resolved track is played at once. For
 * two TrackResolver error codes the message is stored on the activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$15 implements TrackResolver.ResultListener {
       final Shoutcastradio_1579148415_5103353e58_ade8fc5b1e activity;
       final AudioItem item;

       Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$15(Shoutcastradio_1579148415_5103353e58_ade8fc5b1e activity, AudioItem item) {
           this.activity = activity;
           this.item = item;
       }

       @Override
       public final void onResolved(ResolvedTrack resolvedTrack) {
           this.activity.playResolvedTrack(this.item, resolvedTrack);
       }

       @Override
       public final void onError(String message, int code) {
           // Any other error code is dropped and leaves the activity unchanged.
           if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
               this.activity.trackErrorMessage = message;
           }
       }
   }
