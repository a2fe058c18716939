/*
 * Finishes the track info flow when no track info is available. It takes only the title and URL
 * from the audio item, blanks the other fields, applies them and opens the track info dialog after
 * closing the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887902_1004b94494_572000efcb$17 implements Runnable {

    @Override
    public final void run() {
        // This fills the same fields as a null trackinfo would, but refreshControls runs before they
        // and infoReady are set.
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoUrl = item.url;
        activity.applyTrackInfo();
        activity.infoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final AudioItem item;

    Shoutcastradio_1578887902_1004b94494_572000efcb$17(Shoutcastradio_1578887902_1004b94494_572000efcb activity, AudioItem audioitem) {
    	
    	this.activity = activity;
    	item = audioitem;
      	 
    }

    final Shoutcastradio_1578887902_1004b94494_572000efcb activity;

}
