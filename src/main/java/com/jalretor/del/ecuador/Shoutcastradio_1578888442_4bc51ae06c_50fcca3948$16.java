/*
 * Receives the track info looked up for one audio item and shows it in the activity's track-info
 * dialog. It combines the item's own title and description with the artist, song and album from
 * the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$16 implements TrackInfoCallback {
    final Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 activity;
    final AudioItem item;

    Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$16 (Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 shoutcastradio_1578888442_4bc51ae06c_50fcca3948, AudioItem audioItem) {
        this.activity = shoutcastradio_1578888442_4bc51ae06c_50fcca3948;
        this.item = audioItem;
    }

    /**
     * Fills the info fields for item and then shows dialog 2 in place of dialog 3.
     */
    @Override
    public final void onTrackInfo (TrackInfo trackInfo) {
        // The progress dialog is removed and the lookup stopped before the fields are filled, so
        // neither remains behind the info dialog.
        this.activity.removeDialog (StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoItemTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoSong = trackInfo.title;
            this.activity.infoAlbum = trackInfo.album;
        } else {
            // A null result blanks the three fields so that values from an earlier item are not
            // shown; the comment field is always blank.
            this.activity.infoArtist = "";
            this.activity.infoSong = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoComment = "";
        this.activity.infoItemDescription = this.item.description;
        // applyTrackInfo runs after every field is set and before showDialog, so the dialog opens
        // with this item's values.
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.refreshControls();
        this.activity.showDialog (StationActivity.DIALOG_TRACK_INFO);
    }
}
