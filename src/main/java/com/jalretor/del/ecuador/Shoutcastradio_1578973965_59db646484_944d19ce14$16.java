/*
 * Callback for a track-info lookup. It closes the progress dialog and stops the lookup. It then
 * fills the activity's track fields from the result, or blanks them when the result is null, and
 * shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973965_59db646484_944d19ce14$16 implements TrackInfoCallback
{
  
  final Shoutcastradio_1578973965_59db646484_944d19ce14 activity;
  
  final AudioItem item;
  
  Shoutcastradio_1578973965_59db646484_944d19ce14$16(final Shoutcastradio_1578973965_59db646484_944d19ce14 activity, final AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo trackInfo)
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Shoutcastradio_1578973965_59db646484_944d19ce14.stopTrackInfoLookup(this.activity);
    // Title and description always come from the audio item. Only artist, album and year depend on
    // the lookup result.
    this.activity.trackTitle = item.title;
    if (trackInfo != null)
    {
      this.activity.trackArtist = trackInfo.artist;
      this.activity.trackAlbum = trackInfo.album;
      this.activity.trackYear = trackInfo.year;
    }
    else
    {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
    }
    this.activity.trackComment = "";
    this.activity.trackDescription = item.description;
    Shoutcastradio_1578973965_59db646484_944d19ce14.updateTrackInfo(this.activity);
    // updateTrackInfo runs on the new fields first. The flag is then set, and the views are
    // refreshed before the dialog is shown.
    this.activity.trackInfoLoaded = true;
    Shoutcastradio_1578973965_59db646484_944d19ce14.refreshTrackInfoViews(this.activity);
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
