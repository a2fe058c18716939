package com.jalretor.del.ecuador;

/**
 * Shows dialog 2 with only the title and URL. The other fields are cleared so values from an
 * earlier track do not appear.
 */
final class Shoutcastradio_1578972531_8d2a26989f_999d56d385$17 implements Runnable {
   final Shoutcastradio_1578972531_8d2a26989f_999d56d385 this$0;
   final AudioItem val$a;

   Shoutcastradio_1578972531_8d2a26989f_999d56d385$17(Shoutcastradio_1578972531_8d2a26989f_999d56d385 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$a = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      this.this$0.stopTrackInfoLookup();
      this.this$0.refreshControls();
      this.this$0.dialogTitle = this.val$a.title;
      this.this$0.dialogArtist = "";
      this.this$0.dialogAlbum = "";
      this.this$0.dialogGenre = "";
      this.this$0.dialogComment = "";
      this.this$0.dialogUrl = this.val$a.url;
      this.this$0.applyTrackInfo();
      this.this$0.showingTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
