/*
 * Opens the track info dialog using only the AudioItem's title and URL, with artist, album, year
 * and comment left blank, after closing the waiting and progress dialogs.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$17 implements Runnable {
   final AudioItem item;
   final Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c activity;

   Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$17(Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      this.activity.cancelProgressDialog();
      this.activity.resumeUpdateInfo();
      // The blank values overwrite anything left from an earlier track before the dialog is shown.
      this.activity.trackTitle = this.item.title;
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
      this.activity.trackComment = "";
      this.activity.trackLocation = this.item.url;
      this.activity.setSleepTimerInfo();
      this.activity.withExtendedMetadata = true;
      this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
   }
}
