/*
 * A callback that completes a track-info lookup for one audio item. It closes the progress dialog,
 * stops the lookup and fills the activity's track fields from the returned info, then applies
 * them, marks the info loaded, refreshes controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$16 implements TrackInfoCallback {
  final ShoutcastradioPlayerActivity activity;
  final AudioItem audioItem;

  ShoutcastradioPlayerActivity$16(ShoutcastradioPlayerActivity outer, AudioItem item) {
    activity = outer;
    audioItem = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    activity.trackTitle = audioItem.title;
    // A null info still opens the dialog, with artist, album and genre blank; the comment is blank
    // in both cases.
    if (info != null) {
      activity.trackArtist = info.artist;
      activity.trackAlbum = info.album;
      activity.trackGenre = info.genre;
    } else {
      activity.trackArtist = ""; activity.trackAlbum = ""; activity.trackGenre = "";
    }
    activity.trackComment = "";
    activity.trackUrl = audioItem.url;
    activity.applyTrackInfo();
    activity.trackInfoLoaded = true;
    activity.refreshControls();
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
