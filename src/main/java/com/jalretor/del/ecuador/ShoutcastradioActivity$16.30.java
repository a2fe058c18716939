package com.jalretor.del.ecuador;

  /**
   * Track info callback removes the buffer loader dialog, takes over the track info
   * and shows the dialog for the starting track.
   */
  final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    ShoutcastradioActivity activity;

    AudioItem item;

    ShoutcastradioActivity$16(ShoutcastradioActivity shoutcastradioActivity,
            AudioItem item) {
        this.activity = shoutcastradioActivity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

      activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

      activity.stopTrackInfoLookup();

      activity.trackName = item.name;

      // Without track info, artist, title and album are cleared so that values from the previous
      // track are not shown.
      if (null != trackInfo) {
        activity.trackArtist = trackInfo.artist;
        activity.trackTitle = trackInfo.title;
        activity.trackAlbum = trackInfo.album;
      } else {
        activity.trackArtist = "";
        activity.trackTitle = "";
        activity.trackAlbum = "";
      }
      // The comment is always cleared, whether or not track info arrived.
      activity.trackComment = "";
      activity.trackUrl = item.url;

      activity.applyTrackInfo();
      // startingPlay is set before refreshControls is called and before dialog 2 is shown.
      activity.startingPlay = true;
      activity.refreshControls();

      activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
  }
