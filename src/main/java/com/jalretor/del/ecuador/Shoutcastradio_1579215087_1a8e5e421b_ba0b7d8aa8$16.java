/*
 * Handles the end of a track-info lookup. It closes the progress dialog, stops the lookup and
 * fills the activity's info fields. It then applies them, refreshes the controls and opens the
 * track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$16 implements TrackInfoCallback {

    final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 activity;
    final AudioItem item;

    Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$16(final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 activity,
                                                        final AudioItem audioItem) {

        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        activity.stopTrackInfoLookup();

        // Title and location always come from the audio item; the lookup supplies only artist,
        // album and genre.
        activity.infoTitle = item.title;
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoLocation = item.url;

        activity.applyTrackInfo();

        // Set before the dialog is shown, so the activity can tell that the info dialog is up.
        activity.infoDialogShown = true;

        activity.refreshControls();

        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
