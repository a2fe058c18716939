/*
 * Handles the result of a track-info lookup for one audio item. It closes the progress dialog and
 * stops the lookup, fills the activity's dialog fields, applies them, sets trackInfoLoaded,
 * refreshes the controls and then shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579209471_2aa6cd3758_69393efa36$16 implements TrackInfoCallback {
    final Shoutcastradio_1579209471_2aa6cd3758_69393efa36 outer;
    final AudioItem audioItem;

    Shoutcastradio_1579209471_2aa6cd3758_69393efa36$16(Shoutcastradio_1579209471_2aa6cd3758_69393efa36 activity, AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.dialogTitle = this.audioItem.title;
        // Artist, track and album come from the result and are blanked when it is null. Title and
        // link always come from the audio item.
        if (trackInfo != null) {
            this.outer.dialogArtist = trackInfo.artist;
            this.outer.dialogTrack = trackInfo.title;
            this.outer.dialogAlbum = trackInfo.album;
        } else {
            this.outer.dialogArtist = "";
            this.outer.dialogTrack = "";
            this.outer.dialogAlbum = "";
        }
        this.outer.dialogComment = "";
        this.outer.dialogLink = this.audioItem.url;
        this.outer.applyTrackInfo();
        this.outer.trackInfoLoaded = true;
        this.outer.refreshControls();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
