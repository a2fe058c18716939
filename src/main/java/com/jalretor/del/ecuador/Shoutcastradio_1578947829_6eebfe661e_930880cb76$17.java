/*
 * Runnable that shows the track info dialog with only the item's title and description. It clears
 * artist, album, genre and comment after closing the lookup dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578947829_6eebfe661e_930880cb76$17
implements Runnable
{

    final Shoutcastradio_1578947829_6eebfe661e_930880cb76 outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        // Here refreshControls runs before the fields are filled, unlike $16, which calls it after
        // applyTrackInfo.
        outer.refreshControls();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.applyTrackInfo();
        outer.trackInfoShown = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    Shoutcastradio_1578947829_6eebfe661e_930880cb76$17(Shoutcastradio_1578947829_6eebfe661e_930880cb76 shoutcastradio_1578947829_6eebfe661e_930880cb76, AudioItem audioitem)
    {
        outer = shoutcastradio_1578947829_6eebfe661e_930880cb76;
        item = audioitem;
    }
}
