/*
 * Passes a track resolver's result to the outer activity for the item captured at construction. On
 * error, it records the message only for the no-stream and unreadable codes and ignores other
 * codes.
 */
package com.jalretor.del.ecuador;

/**
 * Resolver callback bound to the outer instance and to item.
 */
final class Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$15
  implements TrackResolver.ResultListener
{
  final Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 activity;
  final AudioItem item;

  Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$15(Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 paramShoutcastradio, AudioItem paramAudioItem)
  {
    activity = paramShoutcastradio;
    item = paramAudioItem;
  }

  @Override
  public final void onResolved(ResolvedTrack resolvedTrack)
  {
    activity.playResolvedTrack(item, resolvedTrack);
  }

  @Override
  public final void onError(String message, int code)
  {
    if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE))
      activity.lastErrorMessage = message;
  }
}
