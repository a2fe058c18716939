/*
 * Receives looked-up track info for one captured audio item, closes the progress dialog, stops the
 * lookup, fills the owner's info fields and then opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210871_b084d40920_b52fb7ee52$16 implements TrackInfoCallback
 {
     final Shoutcastradio_1579210871_b084d40920_b52fb7ee52 owner;
     final AudioItem item;
     
     Shoutcastradio_1579210871_b084d40920_b52fb7ee52$16(final Shoutcastradio_1579210871_b084d40920_b52fb7ee52 owner, final AudioItem item) {
         this.owner = owner;
         this.item = item;
     }
	
     @Override
     public final void onTrackInfo(final TrackInfo trackInfo) {
                         this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
         this.owner.stopTrackInfoLookup();
         this.owner.infoTitle = this.item.title;
         // A null result still opens the dialog: artist, song and album become empty strings,
         // while the title and description come from the item.
         if (trackInfo != null) {
             this.owner.infoArtist = trackInfo.artist;
             this.owner.infoSong = trackInfo.title;
             this.owner.infoAlbum = trackInfo.album;
         }
         else {
             this.owner.infoAlbum = ( this.owner.infoSong = ( this.owner.infoArtist = "" ) );
         }
         this.owner.infoComment = "";
         this.owner.infoDescription = this.item.description;
         this.owner.applyTrackInfo();
         // The ready flag is set after applyTrackInfo and before refreshControls and showDialog
         // run.
         this.owner.trackInfoReady = true;
         this.owner.refreshControls();
         this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
     }
 }
