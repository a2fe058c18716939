/*
 * Finishes a track-info lookup for one AudioItem. It closes the progress dialog, stops the lookup
 * and fills the activity's info fields from the result and the item, then opens the track-info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$16 implements TrackInfoCallback
{
    final Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 activity;
    final AudioItem item;

    Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$16(Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 shoutcastradio, AudioItem audioitem)
    {
        activity = shoutcastradio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoTitle = item.title;
        // A null result clears artist, album and genre to empty strings, so the dialog still opens
        // with the item's title and description.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // The comment is always cleared, and the description always comes from the item, not from
        // the lookup result.
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.applyTrackInfo();
        activity.trackInfoShown = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
