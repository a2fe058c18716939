/*
 * Track info callback for one AudioItem. It closes the "getting track info" dialog, stops the
 * lookup, copies the item and lookup values into the outer object's info fields, applies them and
 * shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578947829_6eebfe661e_930880cb76$16
implements TrackInfoCallback
{

    final Shoutcastradio_1578947829_6eebfe661e_930880cb76 outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.infoTitle = item.title;
        // A null result still shows the dialog, with artist, album and genre left empty instead of
        // keeping values from an earlier track.
        if (trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.applyTrackInfo();
        outer.trackInfoShown = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    Shoutcastradio_1578947829_6eebfe661e_930880cb76$16(Shoutcastradio_1578947829_6eebfe661e_930880cb76 shoutcastradio_1578947829_6eebfe661e_930880cb76, AudioItem audioitem)
    {
        outer = shoutcastradio_1578947829_6eebfe661e_930880cb76;
        item = audioitem;
    }
}
