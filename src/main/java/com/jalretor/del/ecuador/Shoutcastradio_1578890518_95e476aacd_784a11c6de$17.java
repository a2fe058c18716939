/*
 * Shows the track-info dialog for one item without looked-up metadata. It drops the waiting dialog
 * and resolving state, blanks artist, album, year and notes, and fills only the item's title and
 * description. Unlike the callback above, it calls refreshControls before trackInfoLoaded is set.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890518_95e476aacd_784a11c6de$17 implements Runnable {

  Shoutcastradio_1578890518_95e476aacd_784a11c6de$17(Shoutcastradio_1578890518_95e476aacd_784a11c6de activity, AudioItem audioitem) {
    super();
    this.activity = activity;
    this.item = audioitem;
  }

  @Override
  public final void run() {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.removeResolving();
    activity.refreshControls();
    activity.dialogTitle = item.title;
    activity.dialogArtist = "";
    activity.dialogAlbum = "";
    activity.dialogYear = "";
    activity.dialogNotes = "";
    activity.dialogDescription = item.description;
    activity.showCopyright();
    activity.trackInfoLoaded = true;
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }

  final Shoutcastradio_1578890518_95e476aacd_784a11c6de activity;
  final AudioItem item;
}
