package com.jalretor.del.ecuador;

/**
 * Shows the track dialog without extra track info.
 */
final class Shoutcastradio_1579218339_da527485bd_984a6297a1$17 implements Runnable {
  final Shoutcastradio_1579218339_da527485bd_984a6297a1 outer;
  final AudioItem item;

  Shoutcastradio_1579218339_da527485bd_984a6297a1$17(Shoutcastradio_1579218339_da527485bd_984a6297a1 outer, AudioItem item) {
    this.outer = outer; this.item = item;
  }

  @Override
  public final void run() {
    // Same steps as the track-info callback, but here refreshControls runs before the track fields are
    // filled.
    outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    outer.stopTrackInfoLookup();
    outer.refreshControls();
    outer.trackTitle = item.title;
    // Cleared so that artist, album and genre from an earlier track are not shown.
    outer.trackArtist = "";
    outer.trackAlbum = "";
    outer.trackGenre = "";
    outer.trackComment = "";
    outer.trackDescription = item.description;
    outer.applyTrackInfo();
    outer.showTrackInfo = true;
    outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
