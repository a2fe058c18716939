/*
 * Once track info arrives, closes the waiting and progress dialogs, fills the activity's track
 * detail fields and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$16 implements TrackInfoCallback {
   final AudioItem item;
   final Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c activity;

   Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$16(Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      this.activity.cancelProgressDialog();
      this.activity.trackTitle = this.item.title;
      // With no info, artist, album and year become empty strings instead of keeping the previous
      // track's values.
      if(info != null) {
         this.activity.trackArtist = info.artist;
         this.activity.trackAlbum = info.album;
         this.activity.trackYear = info.year;
      } else {
         this.activity.trackArtist = "";
         this.activity.trackAlbum = "";
         this.activity.trackYear = "";
      }

      this.activity.trackComment = "";
      // Title and location always come from the AudioItem, never from the returned info, and the
      // comment is always cleared.
      this.activity.trackLocation = this.item.url;
      this.activity.setSleepTimerInfo();
      this.activity.withExtendedMetadata = true;
      this.activity.resumeUpdateInfo();
      this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
   }
}
