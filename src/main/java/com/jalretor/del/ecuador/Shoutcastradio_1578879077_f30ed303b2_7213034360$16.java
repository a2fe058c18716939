package com.jalretor.del.ecuador;

/**
 * Fills the activity's track fields from the returned info, then shows dialog 2.
 */
final class Shoutcastradio_1578879077_f30ed303b2_7213034360$16 implements TrackInfoCallback {
    final Shoutcastradio_1578879077_f30ed303b2_7213034360 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578879077_f30ed303b2_7213034360$16(Shoutcastradio_1578879077_f30ed303b2_7213034360 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before the fields change.
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.trackTitle = this.val$item.title;
        // A null info clears artist, album and year, so values from an earlier track are not
        // shown.
        if (info != null) {
            this.this$0.trackArtist = info.artist;
            this.this$0.trackAlbum = info.album;
            this.this$0.trackYear = info.year;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
        }

        this.this$0.trackComment = "";
        this.this$0.trackDescription = this.val$item.description;
        this.this$0.applyTrackInfo();
        // trackInfoShown is set before showDialog(2). Unlike the Runnable in $17, refreshControls runs
        // here after the fields are filled.
        this.this$0.trackInfoShown = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}
