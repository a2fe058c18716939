/*
 * Runnable that shows the track info dialog using only the audio item's title and duration. It
 * first closes the progress dialog and stops the lookup, and leaves artist, album, genre and
 * comment blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$17 implements Runnable {
  final Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3 owner;

  final AudioItem audioItem;

  Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$17(final Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3 owner, final AudioItem audioItem) {
    this.owner = owner;
    this.audioItem = audioItem;
  }

  @Override
  public final void run() {
    owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    owner.stopTrackInfoLookup();
    // Unlike the track-info callback, refreshControls runs here before the fields are filled and
    // before infoUpdated is set.
    owner.refreshControls();

    owner.infoTitle = audioItem.title;

    // All four text fields are overwritten with empty strings, so no value from an earlier lookup
    // remains.
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoGenre = "";
    owner.infoComment = "";

    owner.infoLength = audioItem.duration;

    owner.applyTrackInfo();
    owner.infoUpdated = true;
    owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
