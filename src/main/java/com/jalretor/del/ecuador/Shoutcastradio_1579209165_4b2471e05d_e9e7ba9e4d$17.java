package com.jalretor.del.ecuador;

/**
 * Shows dialog 2 with only the item's title and description. Artist, title, album and comment are
 * blank. Unlike the TrackInfoCallback path, refreshControls runs before the fields are filled.
 */
final class Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$17 implements Runnable {
    final Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d activity;
    final AudioItem audioItem;

    Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$17(Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d activity, AudioItem audioitem) {
        this.activity = activity;
        audioItem = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.infoItemTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoItemDescription = audioItem.description;
        activity.applyTrackInfo();
        activity.trackInfoAvailable = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
