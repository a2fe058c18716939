package com.jalretor.del.ecuador;

/**
 * Fills in the info fields for the captured item with no track details. It sets the same fields as
 * the playlist callback.
 */
final class Shoutcastradio_Player$17
  implements Runnable
{
  final Shoutcastradio_Player this$0;
  final AudioItem val$item;
  
  Shoutcastradio_Player$17(Shoutcastradio_Player activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.refreshControls();
    this$0.infoName = val$item.title;
    this$0.infoArtist = "";
    this$0.infoTitle = "";
    this$0.infoAlbum = "";
    this$0.infoComment = "";
    this$0.infoUrl = val$item.url;
    this$0.applyTrackInfo();
    this$0.infoReady = true;
    this$0.showDialog(2);
  }
}
