/*
 * Closes the track-info wait dialog and stops the lookup. It then copies the item's name and
 * description, plus any artist, title and album from the result, into the player's info fields,
 * and shows the info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * Fills the info fields for item, then replaces dialog 3 with dialog 2.
 */
final class Shoutcastradio_Player$16 implements TrackInfoCallback
{
    final Shoutcastradio_Player activity;
    final AudioItem item;

    Shoutcastradio_Player$16(Shoutcastradio_Player player, AudioItem item)
    {
        activity = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoName = item.name;
        // A null result blanks artist, title and album instead of keeping the earlier values.
        if (info != null)
        {
            activity.infoArtist = info.artist;
            activity.infoTitle = info.title;
            activity.infoAlbum = info.album;
        }
        else
        {
            activity.infoArtist = "";
            activity.infoTitle = "";
            activity.infoAlbum = "";
        }

        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.applyTrackInfo();
        // infoReady is set after applyTrackInfo and before refreshControls, so the refresh runs
        // with it set.
        activity.infoReady = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
