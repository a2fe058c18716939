package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$17 implements Runnable {
    final Shoutcastradio_1578875453_5edf2ef820_a4e227cb34 activity;
    final AudioItem item;

    Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$17(Shoutcastradio_1578875453_5edf2ef820_a4e227cb34 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same end state as a null TrackInfo: the name and url come from the item and the other
        // fields are blanked. Here refreshControls runs before the fields are filled, not after.
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.refreshControls();
        this.activity.infoName = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoExtra = "";
        this.activity.infoUrl = this.item.url;
        this.activity.applyTrackInfo();
        this.activity.infoReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
