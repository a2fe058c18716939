/*
 * Callback run when a track-info lookup finishes. It closes the progress dialog, stops the lookup,
 * fills the owner's info fields from the audio item and the result, applies them and opens the
 * track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$16 implements TrackInfoCallback {
  final Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3 owner;

  final AudioItem audioItem;

  Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$16(final Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3 owner, final AudioItem audioItem) {
    this.owner = owner;
    this.audioItem = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    owner.stopTrackInfoLookup();

    owner.infoTitle = audioItem.title;

    // A null result leaves artist, album and genre empty. The title and length always come from
    // the audio item, and the comment is always blank.
    if (info != null) {
      owner.infoArtist = info.artist;
      owner.infoAlbum = info.album;
      owner.infoGenre = info.genre;
    } else {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoGenre = "";
    }
    owner.infoComment = "";

    owner.infoLength = audioItem.duration;

    owner.applyTrackInfo();
    // Set after applyTrackInfo and before refreshControls and showDialog(2), which may depend on the
    // flag.
    owner.infoUpdated = true;
    owner.refreshControls();
    owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
