/*
 * Fills the activity's track fields for the given item with its name and URL and empty artist,
 * title, album and comment. It closes the getting-track-info dialog, stops the lookup and
 * refreshes the controls, then applies the track info and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

  final class ShoutcastradioActivity$17 implements Runnable {

    ShoutcastradioActivity activity;

    AudioItem item = null;

    ShoutcastradioActivity$17(ShoutcastradioActivity shoutcastradioActivity,
            AudioItem item) {

        this.activity = shoutcastradioActivity;
        this.item = item;
    }

    public final void run() {

      activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

      activity.stopTrackInfoLookup();
      activity.refreshControls();
      activity.trackName = item.name;

      activity.trackArtist = "";
      activity.trackTitle = "";
      activity.trackAlbum = "";
      activity.trackComment = "";
      activity.trackUrl = item.url;

      activity.applyTrackInfo();
      // startingPlay is set here, after refreshControls has already run.
      activity.startingPlay = true;
      activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
  }
