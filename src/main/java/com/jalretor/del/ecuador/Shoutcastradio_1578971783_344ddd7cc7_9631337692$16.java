/*
 * Finishes a track info lookup for one station item on this screen, whose dialog fields hold
 * artist, album and genre; the item's title fills the dialog title and its description the
 * details.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578971783_344ddd7cc7_9631337692$16 implements TrackInfoCallback {
    final Shoutcastradio_1578971783_344ddd7cc7_9631337692 owner;
    final AudioItem item;

    Shoutcastradio_1578971783_344ddd7cc7_9631337692$16(Shoutcastradio_1578971783_344ddd7cc7_9631337692 target, AudioItem audioItem) {
        this.owner = target;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.dialogTitle = item.title;

        // A null answer leaves empty strings, which applyTrackInfo drops when it joins the lines.
        if (trackInfo != null) {
            owner.dialogArtist = trackInfo.artist;
            owner.dialogAlbum = trackInfo.album;
            owner.dialogGenre = trackInfo.genre;
        } else {
            owner.dialogArtist = "";
            owner.dialogAlbum = "";
            owner.dialogGenre = "";
        }

        owner.dialogComment = "";
        owner.dialogDescription = item.description;
        // Built after the fields are set; showDialog then shows this text through onPrepareDialog.
        owner.applyTrackInfo();
        owner.trackInfoDialogShown = true;
        owner.refreshControls();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
