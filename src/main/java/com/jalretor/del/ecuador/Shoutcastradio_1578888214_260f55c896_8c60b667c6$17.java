/*
 * Shows the track-info dialog with only the item's title and description, clearing artist, album,
 * genre and comment, after closing the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888214_260f55c896_8c60b667c6$17 implements Runnable {

    final Shoutcastradio_1578888214_260f55c896_8c60b667c6 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578888214_260f55c896_8c60b667c6$17(Shoutcastradio_1578888214_260f55c896_8c60b667c6 outer, AudioItem audioitem)
    {
        activity = outer;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Here the controls are refreshed before trackInfoShowing is set, unlike the lookup-result
        // handler, which refreshes after setting it.
        activity.refreshControls();
        activity.infoTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoSubtitle = audioItem.description;
        activity.applyTrackInfo();
        activity.trackInfoShowing = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
