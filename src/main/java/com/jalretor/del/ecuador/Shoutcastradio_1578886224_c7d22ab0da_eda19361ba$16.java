/*
 * Callback for a track-info lookup on one audio item. It removes the progress dialog and stops the
 * lookup, then fills the activity's fields from the result, or with empty strings when the result
 * is null. After that it applies the info, marks it available, refreshes the controls and shows
 * the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$16 implements TrackInfoCallback {
    
    final Shoutcastradio_1578886224_c7d22ab0da_eda19361ba activity;
    
    final AudioItem item;
    
    Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$16(Shoutcastradio_1578886224_c7d22ab0da_eda19361ba activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
    	activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    	activity.stopTrackInfoLookup();
    	activity.itemTitle = item.title;
        if(trackinfo != null) {
            activity.trackArtist = trackinfo.artist;
            activity.trackTitle = trackinfo.title;
            activity.trackAlbum = trackinfo.album;
        } else {
            activity.trackArtist = "";
            activity.trackTitle = "";
            activity.trackAlbum = "";
        }
        // All fields are set before applyTrackInfo, which runs after them.
        activity.trackExtra = "";
        activity.itemUrl = item.url;                                                                                                       
        activity.applyTrackInfo();
        activity.hasInfo = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}
