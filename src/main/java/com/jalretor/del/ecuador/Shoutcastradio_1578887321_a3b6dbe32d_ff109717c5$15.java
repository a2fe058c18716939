/*
 * Receives the result of resolving one AudioItem's track: a resolved track goes with its item to
 * the owner's onTrackResolved, and an error stores the failing URL on the owner only for the
 * no-stream and unreadable codes, while other codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$15 implements TrackResolver.ResultListener
{
   final Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5 owner;
   final AudioItem audioItem;

   Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$15(Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5 activity, AudioItem audioItem)
   {
      owner = activity;
      this.audioItem = audioItem;
   }
   
   @Override
   public final void onResolved(ResolvedTrack result)
   {
      owner.onTrackResolved(audioItem, result);
   }
   
   @Override
   public final void onError(String url, int errorCode)
   {
      if ((errorCode == TrackResolver.ERROR_NO_STREAM) ||
            (errorCode == TrackResolver.ERROR_UNREADABLE))
      {
         owner.failedUrl = url;
      }
   }
   
}
