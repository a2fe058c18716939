package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17
  implements Runnable
{
  final ShoutcastradioActivity activity;
  final AudioItem item;
  
  ShoutcastradioActivity$17(ShoutcastradioActivity paramActivity, AudioItem paramAudioItem)
  {
    this.activity = paramActivity;
    this.item = paramAudioItem;
  }
  
  /**
   * Same fields as the track-info path but with every track field blank. Here refreshControls runs
   * before the fields are filled.
   */
  @Override
  public final void run()
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    activity.refreshControls();
    activity.infoItemTitle = item.title;
    activity.infoArtist = "";
    activity.infoTitle = "";
    activity.infoAlbum = "";
    activity.infoNote = "";
    activity.infoItemDescription = item.description;
    activity.applyTrackInfo();
    activity.infoDialogRequested = true;
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
