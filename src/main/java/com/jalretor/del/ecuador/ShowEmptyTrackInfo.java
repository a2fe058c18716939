package com.jalretor.del.ecuador;

final class ShowEmptyTrackInfo
    implements Runnable
{

    final Shoutcastradio_1579213813_e4f5928191_50819c881b activity;
    final AudioItem item;

    ShowEmptyTrackInfo(Shoutcastradio_1579213813_e4f5928191_50819c881b owner, AudioItem audioitem)
    {
        activity = owner;
        item = audioitem;
    }

    /**
     * Used when no track info is available: only the title and description come from the item, and
     * every other field is cleared.
     */
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1579213813_e4f5928191_50819c881b.access$5200(activity);
        // Called before the fields are set, which is the reverse of the order in
        // TrackInfoReceiver.
        Shoutcastradio_1579213813_e4f5928191_50819c881b.access$5400(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoDetails = "";
        activity.infoExtra = "";
        activity.infoDescription = item.description;
        Shoutcastradio_1579213813_e4f5928191_50819c881b.access$5000(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
