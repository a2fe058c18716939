/*
 * Handles a finished track-info lookup for one audio item. It closes the progress dialog and stops
 * the lookup. It then fills the activity's track fields from the item and the info, refreshes the
 * controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity;
  final AudioItem item;
  
  Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$16(Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    activity.trackTitle = item.title;
    if (trackInfo != null)
    {
      activity.trackArtist = trackInfo.artist;
      activity.trackAlbum = trackInfo.album;
      activity.trackGenre = trackInfo.genre;
    }
    else
    {
      // A null result leaves artist, album and genre blank, while the title and URL still come
      // from the item.
      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackGenre = "";
    }
    activity.trackComment = "";
    activity.trackUrl = item.url;
    activity.applyTrackInfo();
    activity.trackInfoShown = true;
    activity.refreshControls();
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
