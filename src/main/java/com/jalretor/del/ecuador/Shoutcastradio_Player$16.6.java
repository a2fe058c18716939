/*
 * Handles the result of a track info lookup for one audio item. It closes the progress dialog,
 * ends the lookup and copies title, description and any found fields into the player. It then
 * refreshes the display, marks the info as shown and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$16 implements TrackInfoCallback {
    final AudioItem item;
    final Shoutcastradio_Player activity;

    Shoutcastradio_Player$16(Shoutcastradio_Player activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.finishLookup();
        this.activity.infoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and genre blanked rather than
        // kept from an earlier track.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment is cleared on both paths, because lookups never supply one.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.updateTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.prepareInfoDialog();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
