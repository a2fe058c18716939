/*
 * Fallback track-info display for one audio item. It closes the progress dialog, stops the lookup
 * and refreshes controls. It then shows the info dialog with only the item's title and URL filled
 * and every other field blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$17
  implements Runnable
{
  final Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity;
  final AudioItem item;
  
  Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$17(Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    activity.refreshControls();
    activity.trackTitle = item.title;
    activity.trackArtist = "";
    activity.trackAlbum = "";
    activity.trackGenre = "";
    activity.trackComment = "";
    activity.trackUrl = item.url;
    activity.applyTrackInfo();
    activity.trackInfoShown = true;
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
