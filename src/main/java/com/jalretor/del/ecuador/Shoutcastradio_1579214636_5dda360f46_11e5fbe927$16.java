/*
 * Receives looked-up track info for one audio item. It closes the progress dialog, stops the
 * lookup, fills the activity's info fields from the item and the result, and then opens the track
 * info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579214636_5dda360f46_11e5fbe927$16 implements TrackInfoCallback {
    final Shoutcastradio_1579214636_5dda360f46_11e5fbe927 activity;
    final AudioItem audioItem;
    
    Shoutcastradio_1579214636_5dda360f46_11e5fbe927$16(Shoutcastradio_1579214636_5dda360f46_11e5fbe927 mainactivity, AudioItem audioitem) {
    	activity = mainactivity;
    	audioItem = audioitem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // 3: progress dialog
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        activity.stopTrackInfoLookup();
        
        activity.infoTitle = audioItem.title;
        
        // A null result still shows the dialog, with artist, album and genre blanked to empty
        // strings.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        
        activity.infoComment = "";
        activity.infoUrl = audioItem.url;
        activity.applyTrackInfo();
        // infoAvailable is set after applyTrackInfo and before refreshControls, so the refreshed
        // controls see the info as available.
        activity.infoAvailable = true;
        activity.refreshControls();
        // 2: track info dialog
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
