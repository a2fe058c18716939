package com.jalretor.del.ecuador;

/**
 * Fallback that shows dialog 2 with only the item's title and URL; every other info field is
 * empty.
 */
final class Shoutcastradio_1578973249_95f074afec_aa6e4e7420$17 implements Runnable {
   
   Shoutcastradio_1578973249_95f074afec_aa6e4e7420$17(Shoutcastradio_1578973249_95f074afec_aa6e4e7420 activity, AudioItem item) {
      
      this.this$0 = activity;
      this.val$a = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);

      this.this$0.stopTrackInfoLookup();
      this.this$0.refreshControls();

      this.this$0.infoTitle = this.val$a.title;
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoYear = "";
      this.this$0.infoComment = "";
      this.this$0.infoUrl = this.val$a.url;

      this.this$0.applyTrackInfo();

      this.this$0.infoAvailable = true;

      this.this$0.showDialog(2);
   }

   
   final Shoutcastradio_1578973249_95f074afec_aa6e4e7420 this$0;
   final AudioItem val$a;
}
