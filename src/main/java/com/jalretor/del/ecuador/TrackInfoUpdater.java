/*
 * Finishes a track info request without track details. It closes the dialog and progress
 * indicator, clears artist, title, album and comment, and copies the item's title and description.
 * It then refreshes the notification and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class TrackInfoUpdater implements Runnable
{
    final Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6 activity;
    final AudioItem audioItem;

    TrackInfoUpdater(Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.hideProgressIndicator();
        // updateMetadata runs here, before the fields below are reset and before trackInfoReady is
        // set.
        activity.updateMetadata();

        activity.itemName = audioItem.title;

        activity.trackArtist = "";
        activity.trackTitle = "";
        activity.trackAlbum = "";

        activity.trackComment = "";
        activity.itemDescription = audioItem.description;

        activity.showOrUpdateNotification();

        activity.trackInfoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
