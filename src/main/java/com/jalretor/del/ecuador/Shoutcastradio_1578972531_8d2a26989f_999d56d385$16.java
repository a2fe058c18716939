package com.jalretor.del.ecuador;

/**
 * Replaces dialog 3 with dialog 2 filled from the looked-up info.
 */
final class Shoutcastradio_1578972531_8d2a26989f_999d56d385$16 implements TrackInfoCallback {
   final Shoutcastradio_1578972531_8d2a26989f_999d56d385 this$0;
   final AudioItem val$a;

   Shoutcastradio_1578972531_8d2a26989f_999d56d385$16(Shoutcastradio_1578972531_8d2a26989f_999d56d385 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$a = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.this$0.removeDialog(3);
      this.this$0.stopTrackInfoLookup();
      this.this$0.dialogTitle = this.val$a.title;
      // Null info gives empty strings, so the dialog fields are never null.
      if(trackInfo != null) {
         this.this$0.dialogArtist = trackInfo.artist;
         this.this$0.dialogAlbum = trackInfo.album;
         this.this$0.dialogGenre = trackInfo.genre;
      } else {
         this.this$0.dialogArtist = "";
         this.this$0.dialogAlbum = "";
         this.this$0.dialogGenre = "";
      }

      this.this$0.dialogComment = "";
      this.this$0.dialogUrl = this.val$a.url;
      this.this$0.applyTrackInfo();
      this.this$0.showingTrackInfo = true;
      this.this$0.refreshControls();
      // Shown last so the dialog reads the fields just set.
      this.this$0.showDialog(2);
   }
}
