/*
 * Handles a track-info lookup result for one item. It closes the progress dialog, stops the lookup
 * and fills the activity's track-info fields from the result or with blanks. It then marks the
 * info ready, refreshes the controls and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148055_adb135ebe4_389720340c$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1579148055_adb135ebe4_389720340c activity;
  final AudioItem item;

  Shoutcastradio_1579148055_adb135ebe4_389720340c$16(Shoutcastradio_1579148055_adb135ebe4_389720340c activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();
    this.activity.trackInfoTitle = this.item.title;

    // A null result still opens the dialog: title and description come from the item, and the
    // artist, album and comment fields are blanked.
    if (trackInfo != null)
    {
      this.activity.trackInfoArtist = trackInfo.artist;
      this.activity.trackInfoAlbum = trackInfo.album;
      this.activity.trackInfoComment = trackInfo.comment;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoComment = "";
    }

    this.activity.trackInfoNotes = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.applyTrackInfo();
    // Set after applyTrackInfo and before refreshControls, so the refresh sees the info as ready.
    this.activity.trackInfoReady = true;
    this.activity.refreshControls();
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
