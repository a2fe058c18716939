/*
 * Closes the progress dialog, stops the request and shows the track-info dialog with only the
 * captured item's station name and URL, all other fields blank.
 */
package com.jalretor.del.ecuador;

final class TrackInfoFallbackRunnable implements Runnable {
    final Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3 owner;
    final AudioItem item;

    TrackInfoFallbackRunnable(Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoRequest();
        this.owner.resetTrackInfoDialog();
        this.owner.trackInfoStation = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoTitle = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoComment = "";
        this.owner.trackInfoUrl = this.item.url;
        this.owner.updateTrackInfo();
        // The flag is raised after updateTrackInfo and before showDialog, the same order as the
        // callback path.
        this.owner.trackInfoAvailable = true;
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
