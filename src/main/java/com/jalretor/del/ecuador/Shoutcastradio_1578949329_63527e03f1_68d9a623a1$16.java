/*
 * Fills the activity's track fields for one AudioItem once the info lookup returns, then shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578949329_63527e03f1_68d9a623a1$16 implements TrackInfoCallback {
    final Shoutcastradio_1578949329_63527e03f1_68d9a623a1 activity;
    final AudioItem item;

    Shoutcastradio_1578949329_63527e03f1_68d9a623a1$16(Shoutcastradio_1578949329_63527e03f1_68d9a623a1 outer,
            AudioItem item) {
        activity = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        // The progress dialog is removed and the lookup stopped before any field changes.
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.cTitle = item.title;
        // A null track still opens the dialog, with bitrate and both URLs set to empty strings.
        if (track != null) {
            activity.cBitRate = track.bitrate;
            activity.cSongWebURL = track.songWebUrl;
            activity.cAlbumCoverURL = track.albumCoverUrl;
        } else {
            activity.cBitRate = "";
            activity.cSongWebURL = "";
            activity.cAlbumCoverURL = "";
        }
        activity.cCurrentSong = "";
        activity.cUpNext = item.upNext;
        // applyTrackInfo runs only after every field is set, and the dialog is shown last.
        activity.applyTrackInfo();
        activity.trackDetailsShown = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
