package com.jalretor.del.ecuador;

final class Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$17
  implements Runnable
{
  final Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 this$0;
  final AudioItem val$a;

  Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$17(Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 paramShoutcastradio, AudioItem paramAudioItem)
  {
    this$0 = paramShoutcastradio;
    val$a = paramAudioItem;
  }

  @Override
  public final void run()
  {
    // Fallback with no track info. refreshControls runs here before the fields are filled and before
    // showTrackInfo is set, unlike the callback in $16.
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.refreshControls();
    this$0.itemTitle = val$a.title;
    // Blank strings rather than nulls, matching the null-info path in $16.
    this$0.trackArtist = "";
    this$0.trackTitle = "";
    this$0.trackAlbum = "";
    this$0.trackComment = "";
    this$0.itemDescription = val$a.description;
    this$0.applyTrackInfo();
    this$0.showTrackInfo = true;
    this$0.showDialog(2);
  }
}
