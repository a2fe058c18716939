package com.jalretor.del.ecuador;

/**
 * Fallback that shows dialog 2 with only the item's title and description, clearing every other
 * track field. Here access$5400 runs before the fields are set, unlike in the info callback.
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
        final Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d activity = this.activity;
        activity.removeDialog(3);
        Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d.access$5200(activity);
        Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d.access$5400(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d.access$5000(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }
}
