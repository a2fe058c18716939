/*
 * Handles a finished track-info lookup for one item: it closes the progress dialog, stops the
 * lookup, fills the host's track fields from the item and the returned info, applies them,
 * refreshes the controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$16 implements TrackInfoCallback
{
    final AudioItem item;
    final Shoutcastradio_1578948169_bf8c2076c4_61f8eed008 host;

    Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$16(Shoutcastradio_1578948169_bf8c2076c4_61f8eed008 playlistviewer, AudioItem audioitem)
    {
        host = playlistviewer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        host.stopTrackInfoLookup();
        host.trackTitle = item.title;
        if (trackinfo != null)
        {
            host.trackArtist = trackinfo.artist;
            host.trackAlbum = trackinfo.album;
            host.trackGenre = trackinfo.genre;
        } else
        {
            host.trackArtist = "";
            host.trackAlbum = "";
            host.trackGenre = "";
        }
        host.trackComment = "";
        host.trackDescription = item.description;
        // The fields are all set before applyTrackInfo and showDialog, so the dialog shows this
        // item.
        host.applyTrackInfo();
        host.trackInfoPending = true;
        host.refreshControls();
        host.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
