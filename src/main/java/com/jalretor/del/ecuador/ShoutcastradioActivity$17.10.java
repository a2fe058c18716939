/*
 * Shows the track info dialog for an item when no info is available. The item's key and type are
 * copied, and the title, artist, album and URL are left empty.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17
    implements Runnable
{

    final ShoutcastradioActivity outer;
    final AudioItem item;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        ShoutcastradioActivity.clearTrackInfoState(outer);
        // The display is refreshed here before the fields are filled, unlike the track info
        // callback, which refreshes after setting them.
        ShoutcastradioActivity.updateTrackDisplay(outer);
        outer.itemKey = item.key;
        outer.infoTitle = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoUrl = "";
        outer.itemType = item.type;
        ShoutcastradioActivity.resetPlaybackState(outer);
        outer.trackInfoReady = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}
