package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$16 implements TrackInfoCallback {
  final ShoutcastradioPlayerActivity this$0;
  final AudioItem val$item;

  ShoutcastradioPlayerActivity$16(ShoutcastradioPlayerActivity outer, AudioItem item) {
    this$0 = outer;
    val$item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    // Dialog 3 is removed before dialog 2 is shown with the new fields.
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    // Title and URL always come from the item, never from the track info.
    this$0.trackTitle = val$item.title;
    if (info != null) {
      this$0.trackArtist = info.artist;
      this$0.trackAlbum = info.album;
      this$0.trackGenre = info.genre;
    } else {
      this$0.trackArtist = ""; this$0.trackAlbum = ""; this$0.trackGenre = "";
    }
    this$0.trackComment = "";
    this$0.trackUrl = val$item.url;
    this$0.applyTrackInfo();
    // Set before showDialog(2), so the dialog sees the info as loaded.
    this$0.trackInfoLoaded = true;
    this$0.refreshControls();
    this$0.showDialog(2);
  }
}
