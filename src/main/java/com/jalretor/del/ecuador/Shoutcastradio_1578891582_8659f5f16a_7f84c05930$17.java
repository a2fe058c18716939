/*
 * Handles the case where no track info arrives for an AudioItem. It closes the progress dialog,
 * ends the lookup and opens the track-info dialog with only the item's title and URL, leaving
 * every other field blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578891582_8659f5f16a_7f84c05930$17
  implements Runnable
{
  final Shoutcastradio_1578891582_8659f5f16a_7f84c05930 outer;
  final AudioItem item;
  
  Shoutcastradio_1578891582_8659f5f16a_7f84c05930$17(Shoutcastradio_1578891582_8659f5f16a_7f84c05930 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.outer.stopTrackInfoLookup();
    // Unlike the track-info callback, refreshControls runs here before the info fields and
    // infoAvailable are set.
    this.outer.refreshControls();
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoSong = "";
    this.outer.infoAlbum = "";
    this.outer.infoComment = "";
    this.outer.infoUrl = this.item.url;
    this.outer.applyTrackInfo();
    this.outer.infoAvailable = true;
    this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
