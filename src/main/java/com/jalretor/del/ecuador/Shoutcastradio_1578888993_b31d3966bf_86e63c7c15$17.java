/*
 * Shows the track-info dialog with only the item's title and URL, after closing the progress
 * dialog and stopping the lookup; album, artist, genre and comment are blanked.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$17
    implements Runnable
{

    final Shoutcastradio_1578888993_b31d3966bf_86e63c7c15 outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        // Unlike the lookup callback, this refreshes the controls before the fields are filled and
        // before trackInfoReady is set.
        outer.refreshControls();
        outer.trackInfoTitle = item.title;
        outer.trackInfoAlbum = "";
        outer.trackInfoArtist = "";
        outer.trackInfoGenre = "";
        outer.trackInfoComment = "";
        outer.trackInfoUrl = item.url;
        outer.applyTrackInfo();
        outer.trackInfoReady = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$17(Shoutcastradio_1578888993_b31d3966bf_86e63c7c15 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
