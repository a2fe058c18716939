/*
 * Fills the held activity's track fields from the TrackInfo delivered for one audio item, then
 * replaces the getting-track-info dialog with the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889738_b38215436e_ca93d7341b$16 implements TrackInfoCallback {
    final Shoutcastradio_1578889738_b38215436e_ca93d7341b activity;
    final AudioItem item;

    Shoutcastradio_1578889738_b38215436e_ca93d7341b$16(Shoutcastradio_1578889738_b38215436e_ca93d7341b activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    /**
     * Progress updates are stopped before the fields change and restarted after them. A null
     * TrackInfo clears title, artist and album to empty strings rather than keeping earlier
     * values, and trackInfoAvailable is set only after updateServiceDetails runs.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopProgressUpdates();
        this.activity.itemTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
        } else {
            this.activity.trackTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
        }
        this.activity.trackNotes = "";
        this.activity.itemDescription = this.item.description;
        this.activity.updateServiceDetails();
        this.activity.trackInfoAvailable = true;
        this.activity.startProgressUpdates();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
