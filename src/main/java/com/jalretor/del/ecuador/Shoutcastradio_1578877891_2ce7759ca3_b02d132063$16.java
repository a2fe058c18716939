/*
 * When a track-info lookup answers, this removes the progress dialog, stops the lookup, fills the
 * owner's info fields and shows the track-info dialog; title and URL always come from the captured
 * item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578877891_2ce7759ca3_b02d132063$16 implements TrackInfoCallback {
  final Shoutcastradio_1578877891_2ce7759ca3_b02d132063 owner;
  final AudioItem item;

  Shoutcastradio_1578877891_2ce7759ca3_b02d132063$16(Shoutcastradio_1578877891_2ce7759ca3_b02d132063 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.owner.stopTrackInfoLookup();
    this.owner.infoTitle = this.item.title;
    // A null result blanks artist, album and genre, so no values from an earlier item remain.
    if (trackInfo != null) {
      this.owner.infoArtist = trackInfo.artist;
      this.owner.infoAlbum = trackInfo.album;
      this.owner.infoGenre = trackInfo.genre;
    } else {
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoGenre = "";
    }
    this.owner.infoComment = "";
    this.owner.infoUrl = this.item.url;
    // Fields are applied and controls refreshed before the dialog is shown, so it opens with the
    // new values.
    this.owner.applyTrackInfo();
    this.owner.infoDialogShown = true;
    this.owner.refreshControls();
    this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
