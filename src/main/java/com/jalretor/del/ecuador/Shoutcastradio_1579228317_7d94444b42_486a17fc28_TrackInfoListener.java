/*
 * Receives the looked-up info for one AudioItem, closes the progress dialog, and copies artist,
 * album and description into the outer screen's fields. It takes title and url from the item, then
 * refreshes and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579228317_7d94444b42_486a17fc28_TrackInfoListener implements TrackInfoCallback {
    final Shoutcastradio_1579228317_7d94444b42_486a17fc28 outer;
    final AudioItem item;

    Shoutcastradio_1579228317_7d94444b42_486a17fc28_TrackInfoListener(Shoutcastradio_1579228317_7d94444b42_486a17fc28 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.onTrackInfoLoaded();
        this.outer.infoTitle = this.item.title;
        // A null result still opens the dialog, with only title and url filled and the other
        // fields set to empty strings.
        if (info != null) {
            this.outer.infoArtist = info.artist;
            this.outer.infoAlbum = info.album;
            this.outer.infoDescription = info.description;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoDescription = "";
        }

        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        this.outer.updateTrackInfo();
        this.outer.trackInfoRequested = true;
        // Unlike ShowTrackInfo, this path prepares the dialog after the fields are set and
        // updateTrackInfo has run.
        this.outer.prepareTrackInfoDialog();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
