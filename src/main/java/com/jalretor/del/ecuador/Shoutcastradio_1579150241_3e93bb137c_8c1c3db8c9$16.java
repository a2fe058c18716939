package com.jalretor.del.ecuador;

final class Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 this$0;
  final AudioItem val$a;

  Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$16(Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 paramShoutcastradio, AudioItem paramAudioItem)
  {
    this$0 = paramShoutcastradio;
    val$a = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before the track fields are refreshed.
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.itemTitle = val$a.title;
    // A null trackInfo leaves empty strings rather than nulls. The comment is always cleared, and
    // every field is set before showDialog(2).
    if (trackInfo != null)
    {
      this$0.trackArtist = trackInfo.artist;
      this$0.trackTitle = trackInfo.title;
      this$0.trackAlbum = trackInfo.album;
    }
    else
    {
      this$0.trackArtist = "";
      this$0.trackTitle = "";
      this$0.trackAlbum = "";
    }
    this$0.trackComment = "";
    this$0.itemDescription = val$a.description;
    this$0.applyTrackInfo();
    this$0.showTrackInfo = true;
    this$0.refreshControls();
    this$0.showDialog(2);
  }
}
