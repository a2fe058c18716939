/*
 * Handles a finished track info lookup for one AudioItem: it closes the getting-track-info dialog,
 * stops the lookup, fills the activity's info fields from the result and the item, marks them
 * ready, refreshes controls and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$16 implements TrackInfoCallback {
    final Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5 activity;
    final AudioItem item;
    
    Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$16(Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoStation = item.title;
        // A null result gives empty strings rather than nulls, so the dialog shows blank title,
        // artist and album.
        if (info != null) {
            activity.infoTitle = info.title;
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoDetails = "";
        activity.infoUrl = item.url;
        activity.applyTrackInfo();
        // Set after applyTrackInfo and before refreshControls, so the refresh already sees the
        // info as ready.
        activity.trackInfoReady = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
