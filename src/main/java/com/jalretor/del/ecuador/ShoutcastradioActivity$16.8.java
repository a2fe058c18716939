/*
 * Handles a finished track-info lookup for one AudioItem. It dismisses the progress dialog and
 * stops the lookup, then copies the item's title and URL and the info's artist, album and genre
 * into the activity. It then marks the activity ready, refreshes the controls and shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final ShoutcastradioActivity outer;
    final AudioItem audioItem;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item) {
        this.outer = activity;
        this.audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.itemTitle = this.audioItem.title;
        // A null info still opens the dialog, with artist, album and genre set to empty strings so
        // values from an earlier track are not shown.
        if(info != null) {
            this.outer.artist = info.artist;
            this.outer.album = info.album;
            this.outer.genre = info.genre;
        } else {
            this.outer.artist = "";
            this.outer.album = "";
            this.outer.genre = "";
        }

        this.outer.note = "";
        this.outer.itemUrl = this.audioItem.url;
        this.outer.applyTrackInfo();
        this.outer.ready = true;
        this.outer.refreshControls();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
