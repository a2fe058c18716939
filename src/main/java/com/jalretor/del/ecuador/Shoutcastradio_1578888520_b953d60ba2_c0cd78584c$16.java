package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$16 implements TrackInfoCallback {
  final Shoutcastradio_1578888520_b953d60ba2_c0cd78584c this$0;
  final AudioItem item;

  Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$16(Shoutcastradio_1578888520_b953d60ba2_c0cd78584c activity, AudioItem item) {
    this.this$0 = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    // The dialog with id 3 is removed before dialog 2 is shown.
    this.this$0.removeDialog(3);
    // The fields are reset first and then refilled. With null info, the title, artist and album
    // all become empty strings.
    this.this$0.resetTrackInfo();
    this.this$0.stationName = this.item.title;
    if (info != null) {
      this.this$0.trackTitle = info.title;
      this.this$0.trackArtist = info.artist;
      this.this$0.trackAlbum = info.album;
    } else {
      this.this$0.trackTitle = "";
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
    }
    this.this$0.trackComment = "";
    this.this$0.stationUrl = this.item.url;
    this.this$0.updateTrackInfo();
    this.this$0.trackInfoVisible = true;
    this.this$0.refreshTrackInfoViews();
    this.this$0.showDialog(2);
  }
}
