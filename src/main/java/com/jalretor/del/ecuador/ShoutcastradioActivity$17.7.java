/*
 * Ends a track-info lookup that produced no result. It closes the progress dialog, stops the
 * lookup and refreshes the controls, then fills the activity's track-info fields with the item's
 * title and description and empty artist, title, album and comment. Finally it shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17
  implements Runnable
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  ShoutcastradioActivity$17(ShoutcastradioActivity paramActivity, AudioItem paramAudioItem)
  {
    this.activity = paramActivity; this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();
    this.activity.refreshControls();

    this.activity.trackInfoItemTitle = this.item.title;
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoTitle = "";
    this.activity.trackInfoComment = "";
    this.activity.trackInfoItemDescription = this.item.description;
    this.activity.applyTrackInfo();

    this.activity.trackInfoRequested = true;
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
