/*
 * Receives track info for one audio item, closes the progress dialog and lookup, fills the
 * activity's info fields and shows the track info dialog. A null result blanks artist, title and
 * album; the name and URL come from the item and the comment is blank in both cases.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$16
  implements TrackInfoCallback
{
  final Shoutcastradio_Player activity;
  final AudioItem item;
  
  Shoutcastradio_Player$16(Shoutcastradio_Player activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    activity.infoName = item.title;
    if (trackInfo != null)
    {
      activity.infoArtist = trackInfo.artist;
      activity.infoTitle = trackInfo.title;
      activity.infoAlbum = trackInfo.album;
    }
    else
    {
      activity.infoArtist = "";
      activity.infoTitle = "";
      activity.infoAlbum = "";
    }
    activity.infoComment = "";
    activity.infoUrl = item.url;
    activity.applyTrackInfo();
    activity.infoReady = true;
    activity.refreshControls();
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
