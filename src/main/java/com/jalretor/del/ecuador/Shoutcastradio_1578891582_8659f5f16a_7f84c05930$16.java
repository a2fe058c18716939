/*
 * Handles a finished track-info lookup for one AudioItem. It closes the progress dialog and ends
 * the lookup. It fills the outer activity's info fields from the item and the returned TrackInfo,
 * then refreshes the controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578891582_8659f5f16a_7f84c05930$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1578891582_8659f5f16a_7f84c05930 outer;
  final AudioItem item;
  
  Shoutcastradio_1578891582_8659f5f16a_7f84c05930$16(Shoutcastradio_1578891582_8659f5f16a_7f84c05930 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.outer.stopTrackInfoLookup();
    this.outer.infoTitle = this.item.title;
    // A null result still opens the dialog, with artist, song and album blank.
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoSong = trackInfo.title;
      this.outer.infoAlbum = trackInfo.album;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoSong = "";
      this.outer.infoAlbum = "";
    }
    this.outer.infoComment = "";
    this.outer.infoUrl = this.item.url;
    this.outer.applyTrackInfo();
    // Set before refreshControls and showDialog(2) run.
    this.outer.infoAvailable = true;
    this.outer.refreshControls();
    this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
