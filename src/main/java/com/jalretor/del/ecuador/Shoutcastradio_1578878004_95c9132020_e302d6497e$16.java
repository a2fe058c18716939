/*
 * Handles the result of a track info lookup for one audio item: closes the progress dialog, stops
 * the lookup, fills the activity's info fields from the item and the result, and shows the track
 * info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878004_95c9132020_e302d6497e$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1578878004_95c9132020_e302d6497e activity;
  final AudioItem item;

  Shoutcastradio_1578878004_95c9132020_e302d6497e$16(Shoutcastradio_1578878004_95c9132020_e302d6497e paramShoutcastradio, AudioItem paramAudioItem)
  {
    this.activity = paramShoutcastradio;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();
    this.activity.infoTitle = this.item.title;
    // A null result sets artist, album and year to empty strings, so values from an earlier lookup
    // don't remain.
    if (paramTrackInfo != null)
    {
      this.activity.infoArtist = paramTrackInfo.artist;
      this.activity.infoAlbum = paramTrackInfo.album;
      this.activity.infoYear = paramTrackInfo.year;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
    }
    this.activity.infoComment = "";
    this.activity.infoUrl = this.item.url;
    // applyTrackInfo, the control refresh and the dialog all run after every info field is set.
    this.activity.applyTrackInfo();
    this.activity.infoDialogRequested = true;
    this.activity.refreshControls();
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
