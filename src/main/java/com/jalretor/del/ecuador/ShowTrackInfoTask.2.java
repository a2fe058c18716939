/*
 * Fills the owner's track info fields from the AudioItem alone, with artist, album, genre and
 * comment set to empty strings, then swaps the progress dialog for the track info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * Shows the track info dialog with only the data of the {@link AudioItem}.
 */
final class ShowTrackInfoTask implements java.lang.Runnable {

    private final AudioItem audioItem;

    final ShoutcastradioActivity owner;

    ShowTrackInfoTask(
            final ShoutcastradioActivity owner, final com.jalretor.del.ecuador.AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.clearTrackInfo();
        owner.setAttributionInfo();
        owner.infoTitle = audioItem.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = audioItem.description;
        // Called after every info field is assigned, so the refresh sees the final values for this
        // item.
        owner.updateTrackInfoInView();
        owner.trackInfoShown = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}
