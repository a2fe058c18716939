/*
 * Callback for a track-info lookup on one audio item. It closes the progress dialog, stops the
 * lookup, fills the activity's info fields from the item and the returned TrackInfo, then opens
 * the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final /* synthetic */ ShoutcastradioActivity activity;
    final /* synthetic */ AudioItem item;

    ShoutcastradioActivity$16(ShoutcastradioActivity main, AudioItem audioitem) {
        this.activity = main;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and genre set to empty strings
        // rather than null.
        if (trackinfo != null) {
            this.activity.infoArtist = trackinfo.artist;
            this.activity.infoAlbum = trackinfo.album;
            this.activity.infoGenre = trackinfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // Comment is always cleared, and title and URL always come from the item, whatever the
        // lookup returned.
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.applyTrackInfo();
        this.activity.infoDialogShown = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
