/*
 * Runnable for the case with no track info: it fills the owner's six fields from the item alone,
 * with artist, album, genre and comment empty, and opens the info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$17 implements Runnable {
    final Shoutcastradio_1578975200_97f25788d7_e5fc6d0777 owner;
    final AudioItem audioItem;

    Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$17(Shoutcastradio_1578975200_97f25788d7_e5fc6d0777 activity, AudioItem _audioItem) {
        owner = activity;
        audioItem = _audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.setupToShowTrackInfo();
        // Unlike $16, refreshControls runs here before the fields are written rather than after
        // the flag is set.
        owner.refreshLabels();
        owner.trackTitle = audioItem.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackLocation = audioItem.url;
        owner.setupTrackInfoFields();
        owner.showingTrackInfo = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
