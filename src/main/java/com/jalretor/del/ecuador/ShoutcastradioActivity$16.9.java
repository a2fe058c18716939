/*
 * Receives looked-up details for one audio item, ends the pending lookup, fills the activity's
 * track fields and opens the track info dialog. Title and URL always come from the item, while
 * album, artist and genre come from the result when there is one.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16
  implements TrackInfoCallback
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  ShoutcastradioActivity$16(ShoutcastradioActivity paramShoutcastradioActivity, AudioItem paramAudioItem)
  {
    this.activity = paramShoutcastradioActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();
    this.activity.trackTitle = this.item.title;
    // A null result still leads to the dialog, with those three fields blank.
    if (paramTrackInfo != null)
    {
      this.activity.trackAlbum = paramTrackInfo.album;
      this.activity.trackArtist = paramTrackInfo.artist;
      this.activity.trackGenre = paramTrackInfo.genre;
    }
    else
    {
      this.activity.trackAlbum = "";
      this.activity.trackArtist = "";
      this.activity.trackGenre = "";
    }
    this.activity.trackComment = "";
    this.activity.trackUrl = this.item.url;
    this.activity.applyTrackInfo();
    this.activity.trackInfoDialogShown = true;
    this.activity.refreshControls();
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
