/*
 * Finishes a track-info lookup for one AudioItem. It closes the progress dialog, stops the lookup,
 * fills the activity's track-info fields from the result and then shows the info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$16
    implements TrackInfoCallback
{

    final Shoutcastradio_1578888993_b31d3966bf_86e63c7c15 outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.trackInfoTitle = item.title;
        // A null result blanks album, artist and genre, so the dialog shows only the item's title
        // and URL.
        if (trackinfo != null)
        {
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoGenre = trackinfo.genre;
        } else
        {
            outer.trackInfoAlbum = "";
            outer.trackInfoArtist = "";
            outer.trackInfoGenre = "";
        }
        outer.trackInfoComment = "";
        outer.trackInfoUrl = item.url;
        // Info is applied before trackInfoReady is set and the controls are refreshed, so the
        // refresh sees complete data.
        outer.applyTrackInfo();
        outer.trackInfoReady = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$16(Shoutcastradio_1578888993_b31d3966bf_86e63c7c15 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
