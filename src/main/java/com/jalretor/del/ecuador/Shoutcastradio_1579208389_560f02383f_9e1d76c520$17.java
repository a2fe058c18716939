/*
 * Runnable that closes the progress dialog, stops the track-info lookup and opens the track-info
 * dialog showing only the item's title and URL, with artist, song, album and comment left blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208389_560f02383f_9e1d76c520$17
  implements Runnable
{
  final Shoutcastradio_1579208389_560f02383f_9e1d76c520 owner;
  final AudioItem item;

  Shoutcastradio_1579208389_560f02383f_9e1d76c520$17(Shoutcastradio_1579208389_560f02383f_9e1d76c520 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.owner.stopTrackInfoLookup();
    this.owner.refreshControls();
    this.owner.infoTitle = this.item.title;
    this.owner.infoArtist = "";
    this.owner.infoSong = "";
    this.owner.infoAlbum = "";
    this.owner.infoComment = "";
    // Every info field is reset before applyTrackInfo, so no value from an earlier lookup stays in
    // these fields.
    this.owner.infoUrl = this.item.url;
    this.owner.applyTrackInfo();
    this.owner.trackInfoShown = true;
    this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
