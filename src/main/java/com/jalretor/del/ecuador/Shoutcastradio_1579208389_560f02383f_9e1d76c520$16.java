/*
 * Receives the result of a track-info lookup for one AudioItem and shows it through the owner. It
 * closes the progress dialog, stops the lookup, fills the owner's info fields and opens the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208389_560f02383f_9e1d76c520$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1579208389_560f02383f_9e1d76c520 owner;
  final AudioItem item;

  Shoutcastradio_1579208389_560f02383f_9e1d76c520$16(Shoutcastradio_1579208389_560f02383f_9e1d76c520 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.owner.stopTrackInfoLookup();
    this.owner.infoTitle = this.item.title;
    // A null result still opens the dialog, with artist, song and album blank. The title and URL
    // always come from the item, and the comment is always blank.
    if (trackInfo != null) {
      this.owner.infoArtist = trackInfo.artist;
      this.owner.infoSong = trackInfo.title;
      this.owner.infoAlbum = trackInfo.album;
    }
    else {
      this.owner.infoArtist = "";
      this.owner.infoSong = "";
      this.owner.infoAlbum = "";
    }
    this.owner.infoComment = "";
    this.owner.infoUrl = this.item.url;
    // Runs after every info field is assigned, so applyTrackInfo is called with this result's
    // values.
    this.owner.applyTrackInfo();
    this.owner.trackInfoShown = true;
    this.owner.refreshControls();
    this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
