/*
 * Closes the lookup progress dialog and shows the track-info dialog for one item, with its name
 * and details but blank artist, title, album and comment.
 */
package com.jalretor.del.ecuador;

    /**
     * Same result as ShoutcastradioActivity$16 with no track info, except refreshControls runs before
     * the fields are filled.
     */
    final class ShoutcastradioActivity$17 implements Runnable {
      ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
      }
      
      @Override
      public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.itemName = item.name;
        activity.trackArtist = "";
        activity.trackTitle = "";
        activity.trackAlbum = "";
        activity.trackComment = "";
        activity.itemDetails = item.details;
        // applyTrackInfo runs before trackInfoReady is set, so it sees the flag as it stood before
        // this run.
        activity.applyTrackInfo();
        activity.trackInfoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
      }

  final ShoutcastradioActivity activity;
  final AudioItem item;
    }
