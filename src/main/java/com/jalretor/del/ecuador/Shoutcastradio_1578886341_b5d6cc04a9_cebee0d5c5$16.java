/*
 * A TrackInfoCallback for one AudioItem that closes the "getting track info" dialog, stops the
 * lookup, fills the owner's info fields from the result or blanks, and then opens the track-info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$16 implements TrackInfoCallback {
    final Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 owner;

    final AudioItem audioItem;
    Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$16(Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 activity, AudioItem item) {
        this.owner = activity;
        this.audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        this.owner.infoItemName = this.audioItem.title;
        // A null result still opens the dialog, with the item's name and description but empty
        // title, artist and album.
        if (trackInfo != null) {
            this.owner.infoTitle = trackInfo.title;
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
        } else {
            this.owner.infoTitle = "";
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
        }
        this.owner.infoComment = "";
        this.owner.infoItemDescription = this.audioItem.description;
        // applyTrackInfo runs after every info field is set, and infoAvailable is set before
        // refreshControls so the controls see it.
        this.owner.applyTrackInfo();
        this.owner.infoAvailable = true;
        this.owner.refreshControls();
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
