/*
 * Callback for a track info lookup on the station activity. It closes the progress dialog and
 * stops the lookup. It then fills the activity's info fields from the audio item and from the
 * returned info, applies them, marks them ready, refreshes the controls and shows the track info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887902_1004b94494_572000efcb$16 implements TrackInfoCallback {

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoTitle = audioItem.title;
        // A null result blanks artist, album and genre, so values from an earlier lookup are
        // overwritten.
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoUrl = audioItem.url;
        activity.applyTrackInfo();
        // Here infoReady is set before refreshControls runs, unlike the runnable without track info.
        activity.infoReady = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final AudioItem audioItem;

    Shoutcastradio_1578887902_1004b94494_572000efcb$16(Shoutcastradio_1578887902_1004b94494_572000efcb activity, AudioItem audioitem) {
    	
    	this.activity = activity;
    	audioItem = audioitem;
      	 
    }

    final Shoutcastradio_1578887902_1004b94494_572000efcb activity;

}
