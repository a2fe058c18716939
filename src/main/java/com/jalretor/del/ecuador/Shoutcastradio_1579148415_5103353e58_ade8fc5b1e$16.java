/*
 * Handles the reply to a track-info lookup for one audio item. It closes the progress dialog,
 * stops the lookup, fills the activity's track fields and opens the track info dialog. Title and
 * URL always come from the item. Artist, album and genre come from the reply, or become empty
 * strings when it is null.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$16 implements TrackInfoCallback {
       final Shoutcastradio_1579148415_5103353e58_ade8fc5b1e activity;
       final AudioItem item;

       Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$16(Shoutcastradio_1579148415_5103353e58_ade8fc5b1e activity, AudioItem item) {
           this.activity = activity;
           this.item = item;
       }

       @Override
       public final void onTrackInfo(TrackInfo trackInfo) {
           this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
           this.activity.stopTrackInfoLookup();
           this.activity.trackTitle = this.item.title;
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
           this.activity.trackUrl = this.item.url;
           // applyTrackInfo runs after every field is set. trackInfoAvailable is set before
           // refreshControls, so the controls already see the info as present.
           this.activity.applyTrackInfo();
           this.activity.trackInfoAvailable = true;
           this.activity.refreshControls();
           this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
       }
   }
