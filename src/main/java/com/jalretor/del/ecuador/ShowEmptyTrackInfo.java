/*
 * Runnable that ends a track-info lookup with no result. It closes the progress dialog, stops the
 * lookup, and shows the info dialog filled only from the item's own title and description.
 */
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

    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.infoTitle = item.title;
        // The artist, album, details and extra fields are cleared so nothing from an earlier track
        // shows up in the dialog.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoDetails = "";
        activity.infoExtra = "";
        activity.infoDescription = item.description;
        activity.applyTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
