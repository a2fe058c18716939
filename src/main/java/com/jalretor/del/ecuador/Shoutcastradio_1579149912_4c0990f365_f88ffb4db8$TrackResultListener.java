/*
 * Relays a track resolver's outcome to the station activity for one audio item. A resolved track
 * is passed, with the item, to playResolvedTrack. An error only records its message in
 * trackErrorMessage, and only for the no-stream and unreadable codes, so any other code leaves the
 * activity untouched here.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$TrackResultListener
  implements TrackResolver.ResultListener
{
  final Shoutcastradio_1579149912_4c0990f365_f88ffb4db8 activity;
  final AudioItem audioItem;
  
  Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$TrackResultListener(Shoutcastradio_1579149912_4c0990f365_f88ffb4db8 paramRadios, AudioItem paramAudioItem)
  {
    this.activity = paramRadios;
    this.audioItem = paramAudioItem;
  }
  
  @Override
  public final void onResolved(ResolvedTrack paramResolvedTrack)
  {
    this.activity.playResolvedTrack(this.audioItem, paramResolvedTrack);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    if ((paramInt == TrackResolver.ERROR_NO_STREAM) || (paramInt == TrackResolver.ERROR_UNREADABLE)) {
      this.activity.trackErrorMessage = paramString;
    }
  }
}
