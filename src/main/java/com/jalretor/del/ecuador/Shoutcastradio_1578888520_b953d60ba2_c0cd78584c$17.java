/*
 * Fallback that shows the track info dialog with only the station name and URL from the captured
 * item, and every track field empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$17 implements Runnable {
  final Shoutcastradio_1578888520_b953d60ba2_c0cd78584c activity;
  final AudioItem item;

  Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$17(Shoutcastradio_1578888520_b953d60ba2_c0cd78584c activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.resetTrackInfo();
    // Here the views are refreshed before the fields are filled and before trackInfoVisible is
    // set; only updateTrackInfo runs after the fields are filled.
    this.activity.refreshTrackInfoViews();
    this.activity.stationName = this.item.title;
    this.activity.trackTitle = "";
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackComment = "";
    this.activity.stationUrl = this.item.url;
    this.activity.updateTrackInfo();
    this.activity.trackInfoVisible = true;
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
