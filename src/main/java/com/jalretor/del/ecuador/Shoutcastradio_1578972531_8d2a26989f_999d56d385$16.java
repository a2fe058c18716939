/*
 * Fills the activity's track-info dialog fields when the lookup for one audio item returns, then
 * replaces the progress dialog with the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578972531_8d2a26989f_999d56d385$16 implements TrackInfoCallback {
   final Shoutcastradio_1578972531_8d2a26989f_999d56d385 activity;
   final AudioItem item;

   Shoutcastradio_1578972531_8d2a26989f_999d56d385$16(Shoutcastradio_1578972531_8d2a26989f_999d56d385 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      this.activity.stopTrackInfoLookup();
      this.activity.dialogTitle = this.item.title;
      // A null result still opens the dialog, with artist, album and genre set to empty strings so
      // no values from an earlier track remain.
      if(trackInfo != null) {
         this.activity.dialogArtist = trackInfo.artist;
         this.activity.dialogAlbum = trackInfo.album;
         this.activity.dialogGenre = trackInfo.genre;
      } else {
         this.activity.dialogArtist = "";
         this.activity.dialogAlbum = "";
         this.activity.dialogGenre = "";
      }

      // The comment is always cleared, and the URL comes from the item rather than the lookup
      // result.
      this.activity.dialogComment = "";
      this.activity.dialogUrl = this.item.url;
      this.activity.applyTrackInfo();
      this.activity.showingTrackInfo = true;
      this.activity.refreshControls();
      this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
   }
}
