package com.jalretor.del.ecuador;

/**
 * Fills the activity's info fields for the item, then replaces dialog 3 with dialog 2.
 */
final class Shoutcastradio_1578973249_95f074afec_aa6e4e7420$16 implements TrackInfoCallback {
   
   Shoutcastradio_1578973249_95f074afec_aa6e4e7420$16(Shoutcastradio_1578973249_95f074afec_aa6e4e7420 activity, AudioItem item) {
      
      this.this$0 = activity;
      this.val$a = item;
   }

   @Override
   public final void onTrackInfo(final TrackInfo trackInfo) {
      this.this$0.removeDialog(3);

      this.this$0.stopTrackInfoLookup();

      this.this$0.infoTitle = this.val$a.title;
      // With no track info, the fields are blanked so they never keep values from an earlier item.
      // Title and URL always come from the item.
      if (trackInfo != null) {
         this.this$0.infoArtist = trackInfo.artist;
         this.this$0.infoAlbum = trackInfo.album;
         this.this$0.infoYear = trackInfo.year;
      } else {
         this.this$0.infoArtist = "";
         this.this$0.infoAlbum = "";
         this.this$0.infoYear = "";
      }
      this.this$0.infoComment = "";
      this.this$0.infoUrl = this.val$a.url;

      this.this$0.applyTrackInfo();

      // Set before showDialog(2), which is shown last.
      this.this$0.infoAvailable = true;

      this.this$0.refreshControls();
      this.this$0.showDialog(2);
   }

   
   final Shoutcastradio_1578973249_95f074afec_aa6e4e7420 this$0;
   final AudioItem val$a;
}
