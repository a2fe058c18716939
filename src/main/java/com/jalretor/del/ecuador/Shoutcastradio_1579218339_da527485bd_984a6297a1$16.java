/*
 * Fills the outer object's track fields from looked-up track info and shows the track-info dialog,
 * after dismissing the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

/**
 * Track info acquired.
 */
final class Shoutcastradio_1579218339_da527485bd_984a6297a1$16 implements TrackInfoCallback {
  final Shoutcastradio_1579218339_da527485bd_984a6297a1 outer;
  final AudioItem item;

  Shoutcastradio_1579218339_da527485bd_984a6297a1$16(Shoutcastradio_1579218339_da527485bd_984a6297a1 outer, AudioItem item) {
    this.outer = outer; this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    outer.stopTrackInfoLookup();
    outer.trackTitle = item.title;
    // A null result still opens the dialog, but with blank artist, album and genre so values from
    // an earlier track are cleared; title and description always come from the item.
    if (trackInfo != null) {
      outer.trackArtist = trackInfo.artist;
      outer.trackAlbum = trackInfo.album;
      outer.trackGenre = trackInfo.genre;
    } else {
      outer.trackArtist = "";
      outer.trackAlbum = "";
      outer.trackGenre = "";
    }
    outer.trackComment = "";
    outer.trackDescription = item.description;
    outer.applyTrackInfo();
    outer.showTrackInfo = true;
    outer.refreshControls();
    outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
