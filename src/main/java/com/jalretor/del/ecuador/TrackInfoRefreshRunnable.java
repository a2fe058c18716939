/*
 * Fills the host activity's track-info fields from the item alone, leaving artist, title, album
 * and extra empty, then marks the info ready and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * Shows the track info dialog for {@link #item} without fetched
 * track details.
 */
final class TrackInfoRefreshRunnable implements Runnable
{
    final AudioItem item;
    final ShoutcastradioActivity host;

    TrackInfoRefreshRunnable(final ShoutcastradioActivity host, final AudioItem item)
    {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void run()
    {
        host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        ShoutcastradioActivity.finishTrackInfoRequest(host);
        // Here the dialog is reset before the fields are filled, whereas the load listener resets
        // it after updateTrackInfo.
        ShoutcastradioActivity.resetTrackInfoDialog(host);
        host.trackInfoName = item.title;
        host.trackInfoArtist = "";
        host.trackInfoTitle = "";
        host.trackInfoAlbum = "";
        host.trackInfoExtra = "";

        host.trackInfoDetails = item.description;

        ShoutcastradioActivity.updateTrackInfo(host);
        host.trackInfoReady = true;
        host.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
