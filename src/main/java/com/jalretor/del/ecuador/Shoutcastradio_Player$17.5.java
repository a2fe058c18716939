/*
 * Shows the track-info dialog for one AudioItem without lookup data: it blanks artist, title,
 * album and comment, and fills only the name and description.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$17 implements Runnable
{
    final Shoutcastradio_Player activity;
    final AudioItem audioItem;

    Shoutcastradio_Player$17(Shoutcastradio_Player player, AudioItem item)
    {
        activity = player;
        audioItem = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Unlike the track-info callback, this refreshes the controls before the info fields are
        // filled and before infoReady is set.
        activity.refreshControls();
        activity.infoName = audioItem.name;
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        activity.applyTrackInfo();
        activity.infoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
