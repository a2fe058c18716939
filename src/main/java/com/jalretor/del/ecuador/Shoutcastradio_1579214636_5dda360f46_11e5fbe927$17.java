/*
 * Fills the activity's track info with only the audio item's title and URL, blanks the other
 * fields, and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579214636_5dda360f46_11e5fbe927$17 implements Runnable {
    final Shoutcastradio_1579214636_5dda360f46_11e5fbe927 activity;
    final AudioItem audioItem;
    
    Shoutcastradio_1579214636_5dda360f46_11e5fbe927$17(Shoutcastradio_1579214636_5dda360f46_11e5fbe927 mainactivity, AudioItem audioitem) {
    	activity = mainactivity;
    	audioItem = audioitem;
    }
    
    @Override
    public final void run() {
        // 3: progress dialog
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Here refreshControls runs before infoAvailable is set, so the controls are refreshed
        // with its previous value.
        activity.refreshControls();
        activity.infoTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoUrl = audioItem.url;
        activity.applyTrackInfo();
        activity.infoAvailable = true;
        // 2: track info dialog
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
