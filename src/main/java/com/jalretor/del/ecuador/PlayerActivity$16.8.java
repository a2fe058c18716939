/*
 * Handles a finished track-info lookup for one audio item. It closes the progress dialog and stops
 * the lookup, then fills the activity's info fields from the result. Last, it refreshes the
 * controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements TrackInfoCallback {

    final AudioItem item; 
    final PlayerActivity activity; 

    PlayerActivity$16(PlayerActivity activity, AudioItem audioitem) {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoName = item.name;
        // A null result still opens the dialog, with artist, album and genre blank, so only the
        // item's name and URL show.
        if(trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoUrl = item.url;
        activity.applyTrackInfo();
        activity.infoDialogPending = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
