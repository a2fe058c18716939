/*
 * Receives the looked-up track info for one audio item. It closes the progress dialog, stops the
 * lookup and fills the owner's info fields, then opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final /* synthetic */ ShoutcastradioActivity owner;
    final /* synthetic */ AudioItem item;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        this.owner.infoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and genre blanked. Title and
        // location always come from the item, and the comment is always empty.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoLocation = this.item.location;
        // applyTrackInfo is called only after all six info fields are assigned, and trackInfoReady
        // is set before the controls are refreshed.
        this.owner.applyTrackInfo();
        this.owner.trackInfoReady = true;
        this.owner.refreshControls();
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
