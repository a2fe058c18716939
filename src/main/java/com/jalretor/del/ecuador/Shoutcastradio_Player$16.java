package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$16
  implements TrackInfoCallback
{
  final Shoutcastradio_Player this$0;
  final AudioItem val$item;
  
  Shoutcastradio_Player$16(Shoutcastradio_Player activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  /**
   * Empty strings replace missing track info, so the info fields are never left null. infoReady is
   * set before dialog 2 is shown.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.infoName = val$item.title;
    if (trackInfo != null)
    {
      this$0.infoArtist = trackInfo.artist;
      this$0.infoTitle = trackInfo.title;
      this$0.infoAlbum = trackInfo.album;
    }
    else
    {
      this$0.infoArtist = "";
      this$0.infoTitle = "";
      this$0.infoAlbum = "";
    }
    this$0.infoComment = "";
    this$0.infoUrl = val$item.url;
    this$0.applyTrackInfo();
    this$0.infoReady = true;
    this$0.refreshControls();
    this$0.showDialog(2);
  }
}
