package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$17 implements Runnable {
  final ShoutcastradioPlayerActivity this$0;
  final AudioItem val$item;

  ShoutcastradioPlayerActivity$17(ShoutcastradioPlayerActivity outer, AudioItem item) {
    this$0 = outer;
    val$item = item;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.refreshControls();
    this$0.trackTitle = val$item.title;
    this$0.trackArtist = ""; this$0.trackAlbum = ""; this$0.trackGenre = ""; this$0.trackComment = "";
    this$0.trackUrl = val$item.url;
    this$0.applyTrackInfo();
    this$0.trackInfoLoaded = true;
    // Dialog 2 opens only after trackInfoLoaded is set.
    this$0.showDialog(2);
  }
}
