/*
 * Handles the result of a track info lookup for one audio item. It closes the lookup dialog and
 * stops the lookup. It then fills the owner's info fields from the item's title and URL and from
 * the result, refreshes the owner, and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888911_552c4769a4_1ff627eec7$16 implements TrackInfoCallback {

    final Shoutcastradio_1578888911_552c4769a4_1ff627eec7 owner;
    final AudioItem audioItem;

    Shoutcastradio_1578888911_552c4769a4_1ff627eec7$16(Shoutcastradio_1578888911_552c4769a4_1ff627eec7 owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override public final void onTrackInfo(TrackInfo info) {

        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.infoTitle = audioItem.title;
        if (info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoGenre = info.genre;
        }
        else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoLocation = audioItem.url;
        owner.applyTrackInfo();
        owner.showingTrackInfo = true;
        owner.refreshControls();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
