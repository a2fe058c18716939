/*
 * Receives track info for one audio item and fills the activity's dialog fields before showing the
 * track-info dialog. The waiting dialog and resolving state are removed first. A null result
 * leaves artist, album and year empty, while the title and description always come from the item
 * and notes are always cleared.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890518_95e476aacd_784a11c6de$16 implements TrackInfoCallback {

  Shoutcastradio_1578890518_95e476aacd_784a11c6de$16(Shoutcastradio_1578890518_95e476aacd_784a11c6de activity, AudioItem audioitem) {
    super();
    this.activity = activity;
    this.item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo) {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.removeResolving();
    activity.dialogTitle = item.title;
    if (trackinfo != null) {
      activity.dialogArtist = trackinfo.artist;
      activity.dialogAlbum = trackinfo.album;
      activity.dialogYear = trackinfo.year;
    } else {
      activity.dialogArtist = "";
      activity.dialogAlbum = "";
      activity.dialogYear = "";
    }
    activity.dialogNotes = "";
    activity.dialogDescription = item.description;
    activity.showCopyright();
    // trackInfoLoaded is set before refreshControls runs, and the dialog is shown last, once every
    // field is filled.
    activity.trackInfoLoaded = true;
    activity.refreshControls();
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }

  final Shoutcastradio_1578890518_95e476aacd_784a11c6de activity;
  final AudioItem item;
}
