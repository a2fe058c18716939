/*
 * Opens the track-info dialog for one audio item with only its title and URL, after removing the
 * progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578972531_8d2a26989f_999d56d385$17 implements Runnable {
   final Shoutcastradio_1578972531_8d2a26989f_999d56d385 activity;
   final AudioItem item;

   Shoutcastradio_1578972531_8d2a26989f_999d56d385$17(Shoutcastradio_1578972531_8d2a26989f_999d56d385 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      this.activity.stopTrackInfoLookup();
      this.activity.refreshControls();
      this.activity.dialogTitle = this.item.title;
      // Artist, album, genre and comment are blanked, as in the null-result path of the track-info
      // callback, so fields from an earlier track are not shown.
      this.activity.dialogArtist = "";
      this.activity.dialogAlbum = "";
      this.activity.dialogGenre = "";
      this.activity.dialogComment = "";
      this.activity.dialogUrl = this.item.url;
      this.activity.applyTrackInfo();
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
   }
}
