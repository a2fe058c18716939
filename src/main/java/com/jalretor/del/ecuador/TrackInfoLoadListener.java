/*
 * Fills the host activity's track-info fields from a fetched result and then shows the track info
 * dialog. The name and details always come from the item, while artist, title and album come from
 * the result when it is present.
 */
package com.jalretor.del.ecuador;

/**
 * Receives fetched track information (possibly null) and shows it
 * in the track info dialog.
 */
final class TrackInfoLoadListener implements TrackInfoCallback
{
    final AudioItem item;
    final ShoutcastradioActivity host;

    TrackInfoLoadListener(final ShoutcastradioActivity host, final AudioItem item)
    {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info)
    {
        host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        ShoutcastradioActivity.finishTrackInfoRequest(host);

        host.trackInfoName = item.title;

        // A null result sets artist, title and album to empty strings, so values left from an
        // earlier track are not shown.
        if (info != null)
        {
            host.trackInfoArtist = info.artist;
            host.trackInfoTitle = info.title;
            host.trackInfoAlbum = info.album;
        }
        else
        {
            host.trackInfoArtist = "";
            host.trackInfoTitle = "";
            host.trackInfoAlbum = "";
        }
        host.trackInfoExtra = "";

        host.trackInfoDetails = item.description;

        ShoutcastradioActivity.updateTrackInfo(host);
        host.trackInfoReady = true;
        ShoutcastradioActivity.resetTrackInfoDialog(host);
        host.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
