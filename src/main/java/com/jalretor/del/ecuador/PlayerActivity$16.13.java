/*
 * Fills the activity's track-info fields from a lookup result and then shows the info dialog. A
 * null result still shows the dialog, with empty artist, title and album. The item's title and
 * description are always filled in.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16
    implements TrackInfoCallback
{

    PlayerActivity$16(PlayerActivity activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.infoItemTitle = item.title;
        if (trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoTitle = trackinfo.title;
            outer.infoAlbum = trackinfo.album;
        } else
        {
            outer.infoArtist = "";
            outer.infoTitle = "";
            outer.infoAlbum = "";
        }
        outer.infoExtra = "";
        outer.infoItemDescription = item.description;
        // The info fields are all set before applyTrackInfo runs, and infoReady is set before
        // refreshControls, so both see complete data.
        outer.applyTrackInfo();
        outer.infoReady = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final PlayerActivity outer;
    final AudioItem item;
}
