/*
 * Handles a finished track-info lookup for one audio item. It closes the waiting dialog, stops the
 * lookup, fills the activity's dialog fields from the result and the item, then shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579147896_34c4fb5e11_32023220a1$16 implements TrackInfoCallback
{
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.dialogItemTitle = item.title;
        // A null result still shows the dialog, with empty artist, title and album, leaving only
        // the item title and URL filled.
        if(trackinfo != null)
        {
            outer.dialogArtist = trackinfo.artist;
            outer.dialogTitle = trackinfo.title;
            outer.dialogAlbum = trackinfo.album;
        } else
        {
            outer.dialogArtist = "";
            outer.dialogTitle = "";
            outer.dialogAlbum = "";
        }
        outer.dialogComment = "";
        outer.dialogUrl = item.url;
        outer.applyTrackInfo();
        // The flag is set before refreshControls, so the controls are redrawn with it already
        // true.
        outer.trackInfoShown = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final AudioItem item;
    final Shoutcastradio_1579147896_34c4fb5e11_32023220a1 outer;

    Shoutcastradio_1579147896_34c4fb5e11_32023220a1$16(Shoutcastradio_1579147896_34c4fb5e11_32023220a1 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
