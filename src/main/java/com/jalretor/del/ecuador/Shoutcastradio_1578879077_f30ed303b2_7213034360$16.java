/*
 * Callback for the track-info lookup of one audio item. It closes the waiting dialog, stops the
 * lookup and fills the activity's track fields, using artist, album and year from the result and
 * title and description from the item. It then applies those fields, refreshes the controls and
 * shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879077_f30ed303b2_7213034360$16 implements TrackInfoCallback {
    final Shoutcastradio_1578879077_f30ed303b2_7213034360 outer;
    final AudioItem item;

    Shoutcastradio_1578879077_f30ed303b2_7213034360$16(Shoutcastradio_1578879077_f30ed303b2_7213034360 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.trackTitle = this.item.title;
        // A null result still shows the dialog: artist, album and year become empty strings, while
        // the title and description still come from the item.
        if (info != null) {
            this.outer.trackArtist = info.artist;
            this.outer.trackAlbum = info.album;
            this.outer.trackYear = info.year;
        } else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackYear = "";
        }

        this.outer.trackComment = "";
        this.outer.trackDescription = this.item.description;
        this.outer.applyTrackInfo();
        // trackInfoShown is set before showDialog(2). Unlike the Runnable in $17, refreshControls runs
        // here after the fields are filled.
        this.outer.trackInfoShown = true;
        this.outer.refreshControls();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
