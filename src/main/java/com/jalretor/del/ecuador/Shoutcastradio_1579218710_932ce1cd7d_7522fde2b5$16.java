/*
 * Handles the result of a track-info lookup for one AudioItem. It closes the progress dialog,
 * stops the lookup, and fills the owner's track fields. The url and description come from the
 * item, while title, artist and album come from the result. It then applies the fields, marks the
 * track resolved, refreshes the controls and opens the info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$16 implements TrackInfoCallback {
    final Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5 owner;
    final AudioItem item;

    Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$16(Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        this.owner.url = item.url;
        // A null result blanks the three fields rather than leaving the previous track's values in
        // place.
        if (info != null) {
            this.owner.title = info.title;
            this.owner.artist = info.artist;
            this.owner.album = info.album;
        } else {
            this.owner.title = "";
            this.owner.artist = "";
            this.owner.album = "";
        }

        this.owner.extra = "";
        this.owner.description = item.description;
        // The fields are all assigned before applyTrackInfo runs, and resolved is set before
        // refreshControls, so the controls see the finished state.
        this.owner.applyTrackInfo();
        this.owner.resolved = true;
        this.owner.refreshControls();
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
