/*
 * Track-info callback bound to one activity and one audio item. It closes the progress dialog,
 * stops the lookup, fills the activity's dialog fields, marks track info as shown, refreshes the
 * controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$16 implements TrackInfoCallback {
   final Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity;
   final AudioItem item;

   Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$16(Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity, AudioItem item) {
      super();
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      this.activity.stopTrackInfoLookup();
      this.activity.dialogItemTitle = this.item.title;
      // With no track info, artist, track title and album are blanked, so the dialog still shows
      // the item's own title and description; extra info is cleared in both cases.
      if(trackInfo != null) {
         this.activity.dialogArtist = trackInfo.artist;
         this.activity.dialogTrackTitle = trackInfo.title;
         this.activity.dialogAlbum = trackInfo.album;
      } else {
         this.activity.dialogArtist = "";
         this.activity.dialogTrackTitle = "";
         this.activity.dialogAlbum = "";
      }

      this.activity.dialogExtraInfo = "";
      this.activity.dialogItemDescription = this.item.description;
      this.activity.applyTrackInfo();
      this.activity.trackInfoShown = true;
      this.activity.refreshControls();
      this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
   }
}
