/*
 * Finishes a track-info lookup: it closes the progress dialog, stops the lookup, fills the
 * activity's info fields from the result and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$16 implements TrackInfoCallback {
    final Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6 outer;
    final AudioItem audioItem;
    
    Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$16(Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6 activity,
            AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.infoName = audioItem.title;
        // A null result still opens the dialog, with title, artist and album blank and only the
        // item's own title and description filled in.
        if(info != null) {
            outer.infoTitle = info.title;
            outer.infoArtist = info.artist;
            outer.infoAlbum = info.album;
        } else {
            outer.infoTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        outer.infoExtra = "";
        outer.infoDetails = audioItem.description;
        outer.applyTrackInfo();
        outer.infoDialogShown = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
