package com.jalretor.del.ecuador;

/**
 * Same steps as TrackInfoListener with no track info, except that refreshControls runs before the
 * fields are assigned.
 */
final class Shoutcastradio_1578950087_c940786c48_c2f55866b3$17 implements Runnable {
    final AudioItem val$item;
    final com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 this$0;

    Shoutcastradio_1578950087_c940786c48_c2f55866b3$17(com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 shoutcastradio_1578950087_c940786c48_c2f55866b3, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1578950087_c940786c48_c2f55866b3;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.refreshControls();
        this.this$0.stationName = this.val$item.title;
        // Track fields are always blanked here; only the station name and details come from the
        // item.
        this.this$0.trackTitle = "";
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackComment = "";
        this.this$0.stationDetails = this.val$item.description;
        this.this$0.applyTrackInfo();
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
