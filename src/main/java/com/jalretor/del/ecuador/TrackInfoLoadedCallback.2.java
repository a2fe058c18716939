/*
 * Receives looked-up track info for an audio item and fills the activity's track fields, taking
 * artist, album and genre from the result and title and description from the item, then shows the
 * track info dialog.
 */
package com.jalretor.del.ecuador;

final class TrackInfoLoadedCallback implements TrackInfoCallback
{
  final ShoutcastradioPlayerActivity outer;
  final AudioItem audioItem;

  TrackInfoLoadedCallback(ShoutcastradioPlayerActivity activity, AudioItem item)
  {
    outer = activity;
    audioItem = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    outer.stopTrackInfoLookup();
    outer.trackTitle = audioItem.title;
    // A null result still shows the dialog, with those three fields left blank.
    if (trackInfo != null)
    {
      outer.trackArtist = trackInfo.artist;
      outer.trackAlbum = trackInfo.album;
      outer.trackGenre = trackInfo.genre;
    }
    else
    {
      outer.trackArtist = "";
      outer.trackAlbum = "";
      outer.trackGenre = "";
    }
    outer.trackComment = "";
    outer.trackDescription = audioItem.description;
    outer.applyTrackInfo();
    outer.showTrackInfo = true;
    outer.refreshControls();
    outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
