/*
 * Opens the track-info dialog for one audio item without lookup data: after it closes the waiting
 * dialog and stops the lookup, it fills only the title and description from the item, blanks every
 * other info field, applies them and shows the dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879185_d755d51081_7a47cf19b0$17 implements Runnable
{
  final com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 activity;
  final AudioItem audioItem;
  
  Shoutcastradio_1578879185_d755d51081_7a47cf19b0$17(com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void run() {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();
    // Unlike the lookup callback, this refreshes the controls before trackInfoShown is set and
    // before the fields are filled.
    this.activity.refreshControls();
    this.activity.infoTitle = this.audioItem.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoYear = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = this.audioItem.description;
    this.activity.applyTrackInfo();
    this.activity.trackInfoShown = true;
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
