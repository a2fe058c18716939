package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890518_95e476aacd_784a11c6de$17 implements Runnable {

  Shoutcastradio_1578890518_95e476aacd_784a11c6de$17(Shoutcastradio_1578890518_95e476aacd_784a11c6de activity, AudioItem audioitem) {
    super();
    this.this$0 = activity;
    this.item = audioitem;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    this$0.removeResolving();
    this$0.refreshControls();
    this$0.dialogTitle = item.title;
    this$0.dialogArtist = "";
    this$0.dialogAlbum = "";
    this$0.dialogYear = "";
    this$0.dialogNotes = "";
    this$0.dialogDescription = item.description;
    this$0.showCopyright();
    this$0.trackInfoLoaded = true;
    this$0.showDialog(2);
  }

  final Shoutcastradio_1578890518_95e476aacd_784a11c6de this$0;
  final AudioItem item;
}
