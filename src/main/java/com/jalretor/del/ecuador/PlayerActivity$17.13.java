/*
 * Runnable fallback that shows the track-info dialog with only the item's title and description,
 * clearing artist, title, album and extra to empty strings.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$17
    implements Runnable
{

    PlayerActivity$17(PlayerActivity activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Unlike the callback path, controls are refreshed here before infoReady is set.
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.refreshControls();
        outer.infoItemTitle = item.title;
        outer.infoArtist = "";
        outer.infoTitle = "";
        outer.infoAlbum = "";
        outer.infoExtra = "";
        outer.infoItemDescription = item.description;
        outer.applyTrackInfo();
        outer.infoReady = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final PlayerActivity outer;
    final AudioItem item;
}
