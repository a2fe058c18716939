package com.jalretor.del.ecuador;

final class Shoutcastradio_1578949329_63527e03f1_68d9a623a1$17 implements Runnable {
    final Shoutcastradio_1578949329_63527e03f1_68d9a623a1 activity;
    final AudioItem item;

    Shoutcastradio_1578949329_63527e03f1_68d9a623a1$17(Shoutcastradio_1578949329_63527e03f1_68d9a623a1 outer,
            AudioItem item) {
        activity = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // This fills the same fields as the TrackInfoCallback path, but with no track details. It
        // also calls refreshControls before the fields are set, not after.
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.cTitle = item.title;
        activity.cBitRate = "";
        activity.cSongWebURL = "";
        activity.cAlbumCoverURL = "";
        activity.cCurrentSong = "";
        activity.cUpNext = item.upNext;
        activity.applyTrackInfo();
        activity.trackDetailsShown = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
