/*
 * Closes the progress dialog and stops the lookup, then fills the activity's info fields from the
 * result and the captured item before showing the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$16 implements TrackInfoCallback {
    final RadioActivity outer;
    final AudioItem item;

    RadioActivity$16(RadioActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.infoItemTitle = this.item.title;
        if (info != null) {
            this.outer.infoArtist = info.artist;
            this.outer.infoTitle = info.title;
            this.outer.infoAlbum = info.album;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoTitle = "";
            this.outer.infoAlbum = "";
        }
        this.outer.infoExtra = "";
        this.outer.infoItemDescription = this.item.description;
        this.outer.applyTrackInfo();
        this.outer.trackInfoShown = true;
        this.outer.refreshControls();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
