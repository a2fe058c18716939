/*
 * Fallback that shows the track-info dialog with no track details. It closes the pending dialog,
 * stops the lookup and refreshes the controls, then blanks the artist, title, album and comment,
 * keeps the item's title and description, and applies them. Unlike the info callback, it refreshes
 * the controls before showingTrackInfo is set.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973796_dc9455074c_32936f9219$17 implements Runnable {
    final Shoutcastradio_1578973796_dc9455074c_32936f9219 activity;

    final AudioItem audioItem;


    Shoutcastradio_1578973796_dc9455074c_32936f9219$17(Shoutcastradio_1578973796_dc9455074c_32936f9219 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.refreshControls();
        this.activity.itemTitle = this.audioItem.title;
        this.activity.trackArtist = "";
        this.activity.trackTitle = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.itemDescription = this.audioItem.description;
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
