/*
 * Shows track info for one audio item without any lookup result. It closes the progress dialog,
 * stops the lookup and opens the track info dialog, filled only from the item's title and URL,
 * with artist, album, genre and comment empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$17 implements Runnable {
       final Shoutcastradio_1579148415_5103353e58_ade8fc5b1e activity;
       final AudioItem item;

       Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$17(Shoutcastradio_1579148415_5103353e58_ade8fc5b1e activity, AudioItem item) {
           this.activity = activity;
           this.item = item;
       }

       @Override
       public final void run() {
           this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
           this.activity.stopTrackInfoLookup();
           // Here refreshControls runs before the track fields are set, unlike the TrackInfoCallback
           // path.
           this.activity.refreshControls();
           this.activity.trackTitle = this.item.title;
           this.activity.trackArtist = "";
           this.activity.trackAlbum = "";
           this.activity.trackGenre = "";
           this.activity.trackComment = "";
           this.activity.trackUrl = this.item.url;
           this.activity.applyTrackInfo();
           // trackInfoAvailable becomes true only here, so the earlier refreshControls call saw
           // its previous value.
           this.activity.trackInfoAvailable = true;
           this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
       }
   }
