/*
 * Handles the case where no track info is available for an item. It closes the progress dialog,
 * stops the lookup and shows the info dialog with only the item's title and URL, leaving every
 * other field empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$17 implements Runnable {
  final AudioItem item;
  final Shoutcastradio_Player owner;

  Shoutcastradio_Player$17(Shoutcastradio_Player owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
    owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    owner.stopTrackInfoLookup();
    owner.refreshControls();
    owner.infoTitle = item.title;
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoGenre = "";
    owner.infoComment = "";
    owner.infoUrl = item.url;
    // applyTrackInfo runs before trackInfoReady is set, in the same order as the TrackInfoCallback
    // path.
    owner.applyTrackInfo();
    owner.trackInfoReady = true;
    owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
