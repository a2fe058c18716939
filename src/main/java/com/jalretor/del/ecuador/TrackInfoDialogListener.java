/*
 * Shows looked-up track info for one AudioItem: title and description come from the item, artist,
 * album and genre from the TrackInfo, then the progress dialog is replaced by the track info
 * dialog.
 */
package com.jalretor.del.ecuador;

/**
 * Shows the track info dialog once the track info of an {@link AudioItem} is loaded.
 */
final class TrackInfoDialogListener implements TrackInfoCallback {

    private final AudioItem audioItem;

    final ShoutcastradioActivity owner;

    TrackInfoDialogListener(
            final ShoutcastradioActivity owner, final com.jalretor.del.ecuador.AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.clearTrackInfo();
        owner.infoTitle = audioItem.title;
        // A null TrackInfo still opens the dialog, with artist, album and genre set to empty
        // strings instead of nulls.
        if (null != trackInfo) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            // Default to empty strings
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        // The comment field is empty whatever the TrackInfo holds.
        owner.infoComment = "";
        owner.infoDescription = audioItem.description;
        owner.updateTrackInfoInView();
        owner.trackInfoShown = true;
        owner.setAttributionInfo();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
