/*
 * Handles a track-info lookup that yields nothing. It closes the progress dialog and fills the
 * info fields only from the audio item, leaving artist, album, genre and comment blank. It then
 * opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$17 implements Runnable {

    final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 activity;
    final AudioItem item;

    Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$17(final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 activity,
                                                        final AudioItem audioItem) {

        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        activity.stopTrackInfoLookup();
        // Controls are refreshed before the info fields change and before infoDialogShown is set,
        // unlike the path that has a lookup result.
        activity.refreshControls();

        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoLocation = item.url;

        activity.applyTrackInfo();

        activity.infoDialogShown = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
