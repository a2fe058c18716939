/*
 * Handles the answer to a track-info lookup for one item: it closes the progress dialog, ends the
 * lookup, copies the item's name and details and the track's artist, title and album into the
 * activity, then opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

    final class ShoutcastradioActivity$16 implements TrackInfoCallback {
      ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
      }
      
      @Override
      public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.itemName = item.name;
        // A null result still opens the dialog, with artist, title and album blanked rather than
        // left from an earlier track.
        if (trackInfo != null)
        {
          activity.trackArtist = trackInfo.artist;
          activity.trackTitle = trackInfo.title;
          activity.trackAlbum = trackInfo.album;
        }
        else
        {
          activity.trackArtist = "";
          activity.trackTitle = "";
          activity.trackAlbum = "";
        }
        activity.trackComment = "";
        activity.itemDetails = item.details;
        activity.applyTrackInfo();
        // Set before refreshControls and showDialog, which run after all fields are filled.
        activity.trackInfoReady = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
      }

  final ShoutcastradioActivity activity;
  final AudioItem item;
    }
