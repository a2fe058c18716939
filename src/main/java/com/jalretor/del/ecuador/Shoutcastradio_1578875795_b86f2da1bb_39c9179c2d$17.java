package com.jalretor.del.ecuador;

/**
 * Fallback that shows dialog 2 with only the item's title and description, clearing every other
 * track field. Here refreshControls runs before the fields are set, unlike in the info callback.
 */
final class Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$17 implements Runnable {
    final Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d activity;
    final AudioItem item;

    Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$17(Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        activity.applyTrackInfo();
        activity.trackInfoShown = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
