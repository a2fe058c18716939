/*
 * Handles the answer to a track-info lookup for one AudioItem. It closes the progress dialog,
 * stops the lookup, and fills the activity's info fields from the item and the returned TrackInfo,
 * or with blanks when that is null. Then it applies the fields, marks the info available,
 * refreshes the controls and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973249_95f074afec_aa6e4e7420$16 implements TrackInfoCallback {
   
   Shoutcastradio_1578973249_95f074afec_aa6e4e7420$16(Shoutcastradio_1578973249_95f074afec_aa6e4e7420 activity, AudioItem item) {
      
      this.outer = activity;
      this.audioItem = item;
   }

   @Override
   public final void onTrackInfo(final TrackInfo trackInfo) {
      this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

      this.outer.stopTrackInfoLookup();

      this.outer.infoTitle = this.audioItem.title;
      if (trackInfo != null) {
         this.outer.infoArtist = trackInfo.artist;
         this.outer.infoAlbum = trackInfo.album;
         this.outer.infoYear = trackInfo.year;
      } else {
         this.outer.infoArtist = "";
         this.outer.infoAlbum = "";
         this.outer.infoYear = "";
      }
      this.outer.infoComment = "";
      this.outer.infoUrl = this.audioItem.url;

      // The fields are applied before infoAvailable is set, and refreshControls runs after it, so
      // the controls see the flag already true.
      this.outer.applyTrackInfo();

      this.outer.infoAvailable = true;

      this.outer.refreshControls();
      this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
   }

   
   final Shoutcastradio_1578973249_95f074afec_aa6e4e7420 outer;
   final AudioItem audioItem;
}
