/*
 * Fallback for when no track info is obtained: it closes the progress dialog, stops the lookup and
 * shows the track-info dialog with only the item's title and URL and every other field blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973249_95f074afec_aa6e4e7420$17 implements Runnable {
   
   Shoutcastradio_1578973249_95f074afec_aa6e4e7420$17(Shoutcastradio_1578973249_95f074afec_aa6e4e7420 activity, AudioItem item) {
      
      this.activity = activity;
      this.audioItem = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

      this.activity.stopTrackInfoLookup();
      // Unlike the track-info callback, this refreshes the controls before infoAvailable is set to
      // true.
      this.activity.refreshControls();

      this.activity.infoTitle = this.audioItem.title;
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
      this.activity.infoComment = "";
      this.activity.infoUrl = this.audioItem.url;

      this.activity.applyTrackInfo();

      this.activity.infoAvailable = true;

      this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
   }

   
   final Shoutcastradio_1578973249_95f074afec_aa6e4e7420 activity;
   final AudioItem audioItem;
}
