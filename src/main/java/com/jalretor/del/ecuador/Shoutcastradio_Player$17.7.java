/*
 * Fallback for a track-info lookup on one audio item. It shows the same dialog as a successful
 * lookup, but with only the item's name and location filled in and the other fields blanked.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$17 implements Runnable {

final Shoutcastradio_Player activity;

final com.jalretor.del.ecuador.AudioItem item;

Shoutcastradio_Player$17(Shoutcastradio_Player shoutcastradioPlayer, com.jalretor.del.ecuador.AudioItem audioItem) {
   this.activity = shoutcastradioPlayer;
   this.item = audioItem;
}

@Override
public final void run() {
   this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
   this.activity.stopTrackInfoLookup();
   // The controls are refreshed here before the fields and showingTrackInfo are set, whereas the
   // success callback refreshes them afterwards.
   this.activity.refreshControls();
   this.activity.trackName = this.item.name;
   this.activity.trackArtist = "";
   this.activity.trackAlbum = "";
   this.activity.trackGenre = "";
   this.activity.trackComment = "";
   this.activity.trackLocation = this.item.location;
   this.activity.applyTrackInfo();
   this.activity.showingTrackInfo = true;
   this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
}
}
