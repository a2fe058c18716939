package com.jalretor.del.ecuador;

/**
 * Shows item details with empty track fields.
 */
final class Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$17 implements Runnable {

    final Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$17(Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8 parent, AudioItem audioItem) {
        activity = parent;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8.access$5200(activity);
        // Unlike the track-info callback, this runs before the fields are set and before infoReady
        // becomes true.
        Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8.access$5400(activity);
        activity.itemName = audioItem.title;
        activity.trackTitle = "";
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackExtra = "";
        activity.itemDetail = audioItem.description;
        Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8.access$5000(activity);
        activity.infoReady = true;
        activity.showDialog(2);
    }

}
