/*
 * Runnable bound to one activity and one audio item. It ends a track-info lookup without any
 * lookup result and opens the track-info dialog showing only that item's details, marking track
 * info as shown.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$17 implements Runnable {
   final Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity;
   final AudioItem item;

   Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$17(Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity, AudioItem item) {
      super();
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      // Fallback with only the item's own title and description. Unlike the info callback,
      // refreshControls runs before the fields are filled.
      this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      this.activity.stopTrackInfoLookup();
      this.activity.refreshControls();
      // Artist, track title, album and extra info are set to empty strings, so no values from an
      // earlier lookup stay in the dialog.
      this.activity.dialogItemTitle = this.item.title;
      this.activity.dialogArtist = "";
      this.activity.dialogTrackTitle = "";
      this.activity.dialogAlbum = "";
      this.activity.dialogExtraInfo = "";
      this.activity.dialogItemDescription = this.item.description;
      this.activity.applyTrackInfo();
      this.activity.trackInfoShown = true;
      this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
   }
}
