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
   * Same fields as the track-info path but with every track field blank. Here access$5400 runs
   * before the fields are filled.
   */
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    ShoutcastradioActivity.access$5200(activity);
    ShoutcastradioActivity.access$5400(activity);
    activity.infoItemTitle = item.title;
    activity.infoArtist = "";
    activity.infoTitle = "";
    activity.infoAlbum = "";
    activity.infoNote = "";
    activity.infoItemDescription = item.description;
    ShoutcastradioActivity.access$5000(activity);
    activity.infoDialogRequested = true;
    activity.showDialog(2);
  }
}
