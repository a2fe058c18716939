/*
 * Passes one audio item's track-resolution result to the activity: a resolved track goes to
 * playResolvedTrack, while errors only record their message, and only for two error codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148055_adb135ebe4_389720340c$15
  implements TrackResolver.ResultListener
{
  final Shoutcastradio_1579148055_adb135ebe4_389720340c activity;
  final AudioItem item;

  Shoutcastradio_1579148055_adb135ebe4_389720340c$15(Shoutcastradio_1579148055_adb135ebe4_389720340c activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResolved(ResolvedTrack resolvedTrack)
  {
    this.activity.playResolvedTrack(this.item, resolvedTrack);
  }

  @Override
  public final void onError(String message, int messageResId)
  {
    // Other error codes are dropped, leaving resolveErrorMessage as it was.
    if ((messageResId == TrackResolver.ERROR_NO_STREAM) || (messageResId == TrackResolver.ERROR_UNREADABLE))
      this.activity.resolveErrorMessage = message;
  }
}
