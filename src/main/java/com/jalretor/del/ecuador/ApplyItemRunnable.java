/*
 * Shows the track info dialog for an audio item using only its title and description, after
 * removing the getting-track-info dialog and calling the activity's stop and refresh steps.
 */
package com.jalretor.del.ecuador;

final class ApplyItemRunnable implements Runnable
{
  final ShoutcastradioPlayerActivity activity;
  final AudioItem audioItem;

  ApplyItemRunnable(ShoutcastradioPlayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    audioItem = item;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    activity.refreshControls();
    activity.trackTitle = audioItem.title;
    // Artist, album, genre and comment are blanked so that values from an earlier track do not
    // show.
    activity.trackArtist = "";
    activity.trackAlbum = "";
    activity.trackGenre = "";
    activity.trackComment = "";
    activity.trackDescription = audioItem.description;
    activity.applyTrackInfo();
    activity.showTrackInfo = true;
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
