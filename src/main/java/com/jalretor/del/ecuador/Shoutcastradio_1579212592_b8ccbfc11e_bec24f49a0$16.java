/*
 * Fills the activity's song fields from the fetched track info and the item, then swaps the
 * progress dialog for the track-info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * Shows the details of an audio item once its track info has been fetched.
 */
final class Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$16 implements TrackInfoCallback {
    final Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0 activity;
    final AudioItem item;

    Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$16(
            final Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        // Fill in the track details before showing the dialog.
        activity.stopTrackInfoLookup();
        activity.songTitle = item.title;
        // With no track info, artist, album and genre are blanked, so values from an earlier song
        // do not show.
        if (trackInfo != null) {
            activity.songArtist = trackInfo.artist;
            activity.songAlbum = trackInfo.album;
            activity.songGenre = trackInfo.genre;
        } else {
            activity.songArtist = "";
            activity.songAlbum = "";
            activity.songGenre = "";
        }
        activity.songComment = "";
        activity.songUrl = item.url;
        // applyTrackInfo, refreshControls and the dialog come after all the song fields and
        // songDetailsShown are set.
        activity.applyTrackInfo();
        activity.songDetailsShown = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
