/*
 * Shows the track-info dialog with no looked-up details: after removing the progress dialog and
 * stopping the lookup, it fills only title and URL from the item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578877891_2ce7759ca3_b02d132063$17 implements Runnable {
  final Shoutcastradio_1578877891_2ce7759ca3_b02d132063 owner;
  final AudioItem item;

  Shoutcastradio_1578877891_2ce7759ca3_b02d132063$17(Shoutcastradio_1578877891_2ce7759ca3_b02d132063 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
    this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.owner.stopTrackInfoLookup();
    // Here the controls are refreshed before the fields change, whereas the $16 callback refreshes
    // after applying them.
    this.owner.refreshControls();
    this.owner.infoTitle = this.item.title;
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoGenre = "";
    this.owner.infoComment = "";
    this.owner.infoUrl = this.item.url;
    this.owner.applyTrackInfo();
    this.owner.infoDialogShown = true;
    this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
