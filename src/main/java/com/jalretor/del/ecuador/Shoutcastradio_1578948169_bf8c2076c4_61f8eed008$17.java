/*
 * Ends a track-info lookup for one item with no looked-up data: it closes the progress dialog,
 * stops the lookup, fills the host's fields from the item's title and description alone and opens
 * the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$17
    implements Runnable
{

    final AudioItem item;
    final Shoutcastradio_1578948169_bf8c2076c4_61f8eed008 host;

    Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$17(Shoutcastradio_1578948169_bf8c2076c4_61f8eed008 playlistviewer, AudioItem audioitem)
    {
        host = playlistviewer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Same result as a track-info callback with null info, except that refreshControls runs before
        // the fields are filled.
        host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        host.stopTrackInfoLookup();
        host.refreshControls();
        host.trackTitle = item.title;
        host.trackArtist = "";
        host.trackAlbum = "";
        host.trackGenre = "";
        host.trackComment = "";
        host.trackDescription = item.description;
        host.applyTrackInfo();
        // Set before showDialog, as in the callback path, so both routes leave the host in the
        // same state.
        host.trackInfoPending = true;
        host.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
