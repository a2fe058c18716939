package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$17 implements Runnable {
  final Shoutcastradio_1578888520_b953d60ba2_c0cd78584c this$0;
  final AudioItem item;

  Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$17(Shoutcastradio_1578888520_b953d60ba2_c0cd78584c activity, AudioItem item) {
    this.this$0 = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    // Same as the info callback, but with no info at all. refreshTrackInfoViews runs before the
    // fields are refilled, so it shows the reset state.
    this.this$0.removeDialog(3);
    this.this$0.resetTrackInfo();
    this.this$0.refreshTrackInfoViews();
    this.this$0.stationName = this.item.title;
    this.this$0.trackTitle = "";
    this.this$0.trackArtist = "";
    this.this$0.trackAlbum = "";
    this.this$0.trackComment = "";
    this.this$0.stationUrl = this.item.url;
    this.this$0.updateTrackInfo();
    this.this$0.trackInfoVisible = true;
    this.this$0.showDialog(2);
  }
}
