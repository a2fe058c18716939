/*
 * Takes looked-up track info for a captured audio item and turns it into the track-info dialog. It
 * dismisses the progress dialog, stops the lookup and copies artist, title and album into the
 * activity, leaving them blank when the info is null.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16
  implements TrackInfoCallback
{
  final ShoutcastradioActivity activity;
  final AudioItem item;
  
  ShoutcastradioActivity$16(ShoutcastradioActivity paramActivity, AudioItem paramAudioItem)
  {
    this.activity = paramActivity;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    activity.infoItemTitle = item.title;
    if (paramTrackInfo != null)
    {
      activity.infoArtist = paramTrackInfo.artist;
      activity.infoTitle = paramTrackInfo.title;
      activity.infoAlbum = paramTrackInfo.album;
    }
    else
    {
      activity.infoArtist = "";
      activity.infoTitle = "";
      activity.infoAlbum = "";
    }
    activity.infoNote = "";
    activity.infoItemDescription = item.description;
    // applyTrackInfo runs only after every info field is set, and the dialog is shown last.
    activity.applyTrackInfo();
    activity.infoDialogRequested = true;
    activity.refreshControls();
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
