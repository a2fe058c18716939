/*
 * Shows the track-info dialog for one audio item without any looked-up track data, after clearing
 * the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$17 implements Runnable {
    final Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 activity;
    final AudioItem item;

    Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$17 (Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 shoutcastradio_1578888442_4bc51ae06c_50fcca3948, AudioItem audioItem) {
        this.activity = shoutcastradio_1578888442_4bc51ae06c_50fcca3948;
        this.item = audioItem;
    }

    /**
     * Shows dialog 2 with only the title and description of item. Every track field is blanked so
     * nothing from an earlier item remains.
     */
    @Override
    public final void run () {
        this.activity.removeDialog (StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // Unlike the track-info callback, this calls refreshControls before showingTrackInfo is
        // set, so it still sees the earlier flag value.
        this.activity.refreshControls();
        this.activity.infoItemTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoSong = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoItemDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog (StationActivity.DIALOG_TRACK_INFO);
    }
}
