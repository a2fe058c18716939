/*
 * Handles the result of a track-info lookup for one audio item. It closes the progress dialog,
 * stops the lookup, copies the item's name and location plus any artist, album and genre onto the
 * activity, then refreshes the controls and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$16 implements com.jalretor.del.ecuador.TrackInfoCallback {

final Shoutcastradio_Player activity;

final com.jalretor.del.ecuador.AudioItem item;

Shoutcastradio_Player$16(Shoutcastradio_Player shoutcastradioPlayer, com.jalretor.del.ecuador.AudioItem audioItem) {
   this.activity = shoutcastradioPlayer;
   this.item = audioItem;
}

@Override
public final void onTrackInfo(TrackInfo trackInfo) {
   this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
   this.activity.stopTrackInfoLookup();
   this.activity.trackName = this.item.name;
   if (trackInfo != null) {
      this.activity.trackArtist = trackInfo.artist;
      this.activity.trackAlbum = trackInfo.album;
      this.activity.trackGenre = trackInfo.genre;
   } else {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackGenre = "";
   }
   this.activity.trackComment = "";
   this.activity.trackLocation = this.item.location;
   this.activity.applyTrackInfo();
   this.activity.showingTrackInfo = true;
   this.activity.refreshControls();
   this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
}
}
