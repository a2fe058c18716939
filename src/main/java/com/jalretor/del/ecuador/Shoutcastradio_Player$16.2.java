/*
 * Handles the track info that arrives for one item. It closes the progress dialog, stops the
 * lookup and fills the owner's info fields. Artist, album and genre are blanked when trackInfo is
 * null, and the comment is always blank. It then applies the fields, marks them ready and shows
 * the info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$16 implements TrackInfoCallback {
  final AudioItem item;
  final Shoutcastradio_Player owner;

  Shoutcastradio_Player$16(Shoutcastradio_Player owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    owner.stopTrackInfoLookup();
    owner.infoTitle = item.title;
    if (trackInfo != null) {
      owner.infoArtist = trackInfo.artist;
      owner.infoAlbum = trackInfo.album;
      owner.infoGenre = trackInfo.genre;
    } else {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoGenre = "";
    }

    owner.infoComment = "";
    owner.infoUrl = item.url;
    owner.applyTrackInfo();
    owner.trackInfoReady = true;
    owner.refreshControls();
    owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
