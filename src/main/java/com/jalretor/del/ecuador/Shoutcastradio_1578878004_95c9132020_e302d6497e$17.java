/*
 * Shows the track info dialog for one audio item without looked-up details: closes the progress
 * dialog, stops the lookup, and fills the info fields with only the item's title and URL.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878004_95c9132020_e302d6497e$17
  implements Runnable
{
  final Shoutcastradio_1578878004_95c9132020_e302d6497e activity;
  final AudioItem item;

  Shoutcastradio_1578878004_95c9132020_e302d6497e$17(Shoutcastradio_1578878004_95c9132020_e302d6497e paramShoutcastradio, AudioItem paramAudioItem)
  {
    this.activity = paramShoutcastradio;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();
    this.activity.refreshControls();
    this.activity.infoTitle = this.item.title;
    // Artist, album, year and comment are cleared so nothing from an earlier lookup remains in the
    // dialog.
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoYear = "";
    this.activity.infoComment = "";
    this.activity.infoUrl = this.item.url;
    this.activity.applyTrackInfo();
    this.activity.infoDialogRequested = true;
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
