/*
 * Runnable that ends a pending track info lookup for one item and shows the track info dialog from
 * the item's title and URL alone, with every other track field blank.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17
  implements Runnable
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  ShoutcastradioActivity$17(ShoutcastradioActivity paramShoutcastradioActivity, AudioItem paramAudioItem)
  {
    this.activity = paramShoutcastradioActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();
    // Unlike the track info callback, controls are refreshed here before the track fields are set
    // and applied.
    this.activity.refreshControls();
    this.activity.trackTitle = this.item.title;
    this.activity.trackAlbum = "";
    this.activity.trackArtist = "";
    this.activity.trackGenre = "";
    this.activity.trackComment = "";
    this.activity.trackUrl = this.item.url;
    this.activity.applyTrackInfo();
    this.activity.trackInfoDialogShown = true;
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
