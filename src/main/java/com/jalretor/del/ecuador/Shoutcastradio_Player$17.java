/*
 * Fallback for one audio item when no track info is available: it closes the progress dialog and
 * lookup, fills the info fields from the item's title and URL alone, marks the info ready and
 * shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$17
  implements Runnable
{
  final Shoutcastradio_Player activity;
  final AudioItem audioItem;
  
  Shoutcastradio_Player$17(Shoutcastradio_Player activity, AudioItem item)
  {
    this.activity = activity;
    audioItem = item;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    activity.refreshControls();
    activity.infoName = audioItem.title;
    activity.infoArtist = "";
    activity.infoTitle = "";
    activity.infoAlbum = "";
    activity.infoComment = "";
    activity.infoUrl = audioItem.url;
    activity.applyTrackInfo();
    activity.infoReady = true;
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
