/*
 * Fills the activity's track-info fields for one AudioItem once a lookup finishes, after closing
 * the progress dialog and stopping the lookup. Name and url come from the item; artist, title and
 * album come from the TrackInfo, or are blanked when it is null.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$16 implements TrackInfoCallback {
    final Shoutcastradio_1578875453_5edf2ef820_a4e227cb34 activity;
    final AudioItem item;

    Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$16(Shoutcastradio_1578875453_5edf2ef820_a4e227cb34 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoName = this.item.title;
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoTitle = info.title;
            this.activity.infoAlbum = info.album;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoExtra = "";
        this.activity.infoUrl = this.item.url;
        // infoReady is set before refreshControls, so the controls see the finished info before
        // the dialog opens.
        this.activity.applyTrackInfo();
        this.activity.infoReady = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
