/*
 * Handles the result of a track-info lookup for one audio item. It closes the progress dialog and
 * stops the lookup, then copies the item's title and description and the returned artist, title
 * and album into the activity's fields. It then applies them, marks info as requested, refreshes
 * the controls and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16
  implements TrackInfoCallback
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  ShoutcastradioActivity$16(ShoutcastradioActivity paramActivity, AudioItem paramAudioItem)
  {
    this.activity = paramActivity; this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();

    this.activity.trackInfoItemTitle = this.item.title;
    // A null result blanks artist, title and album, so values from an earlier lookup are not shown
    // for this item.
    if (paramTrackInfo != null)
    {
      this.activity.trackInfoArtist = paramTrackInfo.artist;
      this.activity.trackInfoTitle = paramTrackInfo.title;
      this.activity.trackInfoAlbum = paramTrackInfo.album;
    }
    else
    {
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoTitle = "";
    }
    this.activity.trackInfoComment = "";
    this.activity.trackInfoItemDescription = this.item.description;
    this.activity.applyTrackInfo();

    this.activity.trackInfoRequested = true;
    this.activity.refreshControls();

    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
