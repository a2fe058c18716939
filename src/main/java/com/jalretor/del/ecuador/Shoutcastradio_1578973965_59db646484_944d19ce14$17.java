/*
 * Fallback that shows track details without any lookup data. It closes the progress dialog, stops
 * the lookup, and fills the fields from the item's title and description with the other fields
 * blank, then shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973965_59db646484_944d19ce14$17 implements Runnable
{
  
  final Shoutcastradio_1578973965_59db646484_944d19ce14 activity;
  
  final AudioItem item;
  
  Shoutcastradio_1578973965_59db646484_944d19ce14$17(final Shoutcastradio_1578973965_59db646484_944d19ce14 activity, final AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Shoutcastradio_1578973965_59db646484_944d19ce14.stopTrackInfoLookup(this.activity);
    // The views are refreshed here, before the fields below are assigned. updateTrackInfo then
    // runs on the new values.
    Shoutcastradio_1578973965_59db646484_944d19ce14.refreshTrackInfoViews(this.activity);
    this.activity.trackTitle = item.title;
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackYear = "";
    this.activity.trackComment = "";
    this.activity.trackDescription = item.description;
    Shoutcastradio_1578973965_59db646484_944d19ce14.updateTrackInfo(this.activity);
    this.activity.trackInfoLoaded = true;
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
