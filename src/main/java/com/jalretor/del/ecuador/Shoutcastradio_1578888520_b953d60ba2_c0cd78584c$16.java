/*
 * Callback that swaps the "getting track info" dialog for the track info dialog. It fills the
 * activity's station fields from the captured item and its track fields from the returned info.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$16 implements TrackInfoCallback {
  final Shoutcastradio_1578888520_b953d60ba2_c0cd78584c activity;
  final AudioItem item;

  Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$16(Shoutcastradio_1578888520_b953d60ba2_c0cd78584c activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.resetTrackInfo();
    this.activity.stationName = this.item.title;
    // A null info fills the title, artist and album with empty strings instead of leaving what
    // resetTrackInfo set.
    if (info != null) {
      this.activity.trackTitle = info.title;
      this.activity.trackArtist = info.artist;
      this.activity.trackAlbum = info.album;
    } else {
      this.activity.trackTitle = "";
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
    }
    this.activity.trackComment = "";
    this.activity.stationUrl = this.item.url;
    this.activity.updateTrackInfo();
    // Set before refreshTrackInfoViews, so the refresh already sees the info as visible.
    this.activity.trackInfoVisible = true;
    this.activity.refreshTrackInfoViews();
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
