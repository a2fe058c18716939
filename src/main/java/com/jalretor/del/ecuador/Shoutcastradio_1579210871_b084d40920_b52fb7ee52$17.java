/*
 * Runs when no track info is available for the captured item: it closes the progress dialog, stops
 * the lookup and opens the track-info dialog with only the item's title and description.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210871_b084d40920_b52fb7ee52$17 implements Runnable
 {
     final Shoutcastradio_1579210871_b084d40920_b52fb7ee52 owner;
     final AudioItem item;
     
     Shoutcastradio_1579210871_b084d40920_b52fb7ee52$17(final Shoutcastradio_1579210871_b084d40920_b52fb7ee52 owner, final AudioItem item) {
         this.owner = owner;
         this.item = item;
     }
     
     @Override
	public final void run() {
         this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
         this.owner.stopTrackInfoLookup();
         // refreshControls runs here before trackInfoReady is set, the reverse of the order in the
         // track-info callback.
         this.owner.refreshControls();
         this.owner.infoTitle = this.item.title;
         // The chained assignment sets artist, song and album to the same empty string.
         this.owner.infoAlbum = ( this.owner.infoSong = ( this.owner.infoArtist = "" ) );
         this.owner.infoComment = "";
         this.owner.infoDescription = this.item.description;
         this.owner.applyTrackInfo();
         this.owner.trackInfoReady = true;
         this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
     }
 }
