package com.jalretor.del.ecuador;

/**
 * Resolver callback bound to the outer instance and to val$a.
 */
final class Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$15
  implements TrackResolver.ResultListener
{
  final Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 this$0;
  final AudioItem val$a;

  Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$15(Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 paramShoutcastradio, AudioItem paramAudioItem)
  {
    this$0 = paramShoutcastradio;
    val$a = paramAudioItem;
  }

  @Override
  public final void onResolved(ResolvedTrack resolvedTrack)
  {
    this$0.playResolvedTrack(val$a, resolvedTrack);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 keep their message; every other error code is dropped.
    if ((code == -3) || (code == -1))
      this$0.lastErrorMessage = message;
  }
}
