/*
 * A fallback that finishes a track-info lookup with no details. It closes the progress dialog and
 * stops the lookup, keeps only the item's title and URL, blanks the other track fields, then
 * applies them and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$17 implements Runnable {
  final ShoutcastradioPlayerActivity activity;
  final AudioItem item;

  ShoutcastradioPlayerActivity$17(ShoutcastradioPlayerActivity outer, AudioItem item) {
    activity = outer;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    // Controls are refreshed here before trackInfoLoaded is set, whereas the info callback
    // refreshes after setting it.
    activity.refreshControls();
    activity.trackTitle = item.title;
    activity.trackArtist = ""; activity.trackAlbum = ""; activity.trackGenre = ""; activity.trackComment = "";
    activity.trackUrl = item.url;
    activity.applyTrackInfo();
    activity.trackInfoLoaded = true;
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
