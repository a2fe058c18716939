/*
 * Fallback for when no track info can be looked up: it closes the progress dialog, stops the
 * lookup and shows the track info dialog filled from the captured item alone.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17
  implements Runnable
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Shows dialog 2 with only item's title and url. Artist, album, genre and comment stay empty.
   */
  @Override
  public final void run()
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    // Unlike the lookup callback, this refreshes the controls before the fields are filled and
    // before trackInfoLoaded becomes true.
    activity.refreshControls();
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoGenre = "";
    activity.trackInfoComment = "";
    activity.trackInfoUrl = item.url;
    activity.applyTrackInfo();
    activity.trackInfoLoaded = true;
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
