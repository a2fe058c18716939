package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890518_95e476aacd_784a11c6de$16 implements TrackInfoCallback {

  Shoutcastradio_1578890518_95e476aacd_784a11c6de$16(Shoutcastradio_1578890518_95e476aacd_784a11c6de activity, AudioItem audioitem) {
    super();
    this.this$0 = activity;
    this.item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo) {
    // A null trackinfo still shows the dialog, with artist, album and year blank.
    this$0.removeDialog(3);
    this$0.removeResolving();
    this$0.dialogTitle = item.title;
    if (trackinfo != null) {
      this$0.dialogArtist = trackinfo.artist;
      this$0.dialogAlbum = trackinfo.album;
      this$0.dialogYear = trackinfo.year;
    } else {
      this$0.dialogArtist = "";
      this$0.dialogAlbum = "";
      this$0.dialogYear = "";
    }
    this$0.dialogNotes = "";
    this$0.dialogDescription = item.description;
    this$0.showCopyright();
    // Set before refreshControls so the controls are redrawn with track info marked as loaded.
    this$0.trackInfoLoaded = true;
    this$0.refreshControls();
    this$0.showDialog(2);
  }

  final Shoutcastradio_1578890518_95e476aacd_784a11c6de this$0;
  final AudioItem item;
}
