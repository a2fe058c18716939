/*
 * Handles arriving track info. It closes the "getting track info" dialog and stops the lookup,
 * then fills the activity's fields: artist, title and album from the info, and item title and
 * description from the audio item. After applying them and refreshing the controls, it opens the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973796_dc9455074c_32936f9219$16 implements TrackInfoCallback {

    final Shoutcastradio_1578973796_dc9455074c_32936f9219 activity;

    final AudioItem audioItem;

    Shoutcastradio_1578973796_dc9455074c_32936f9219$16(Shoutcastradio_1578973796_dc9455074c_32936f9219 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.itemTitle = this.audioItem.title;
        // A null result still opens the dialog, with blank track fields and only the item's title
        // and description.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackAlbum = trackInfo.album;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackTitle = "";
            this.activity.trackAlbum = "";
        }
        // The comment is always cleared, whether or not info arrived.
        this.activity.trackComment = "";
        this.activity.itemDescription = this.audioItem.description;
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
