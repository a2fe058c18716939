/*
 * Handles the result of a track-info lookup for one audio item: it closes the waiting dialog,
 * stops the lookup, fills the activity's info fields, applies them, marks the info as shown,
 * refreshes the controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879185_d755d51081_7a47cf19b0$16 implements TrackInfoCallback
{
  final com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 activity;
  final AudioItem audioItem;
  
  Shoutcastradio_1578879185_d755d51081_7a47cf19b0$16(com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();
    this.activity.infoTitle = this.audioItem.title;
    // A null result still opens the dialog, with artist, album and year blank; title and
    // description always come from the audio item, and the comment is always cleared.
    if (trackInfo != null) {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoYear = trackInfo.year;
    } else {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
    }
    this.activity.infoComment = "";
    this.activity.infoDescription = this.audioItem.description;
    this.activity.applyTrackInfo();
    this.activity.trackInfoShown = true;
    this.activity.refreshControls();
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
