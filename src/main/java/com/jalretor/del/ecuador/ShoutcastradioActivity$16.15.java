/*
 * Handles a finished track info lookup for one captured item. It closes the progress dialog and
 * stops the lookup. It then copies the item's title and url, plus the lookup's artist, album and
 * genre, into the activity's fields and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16
  implements TrackInfoCallback
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Fills the track info fields for item, then marks them loaded and opens dialog 2 after
   * removing dialog 3.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    activity.trackInfoTitle = item.title;
    // A null result blanks artist, album and genre, so values left from an earlier item never
    // show.
    if (trackInfo != null)
    {
      activity.trackInfoArtist = trackInfo.artist;
      activity.trackInfoAlbum = trackInfo.album;
      activity.trackInfoGenre = trackInfo.genre;
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoGenre = "";
    }
    activity.trackInfoComment = "";
    activity.trackInfoUrl = item.url;
    // applyTrackInfo runs only after all six fields are assigned, so it sees a complete set for
    // this item.
    activity.applyTrackInfo();
    activity.trackInfoLoaded = true;
    activity.refreshControls();
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
