/*
 * Ends a track-info lookup without a result: it dismisses the progress dialog, stops the lookup
 * and opens the track-info dialog with only the item's title and description and a blank artist,
 * song and album.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578976552_876e8c0d7e_043907d797$17
    implements Runnable
{

    final AudioItem item;
    final Shoutcastradio_1578976552_876e8c0d7e_043907d797 outer;

    Shoutcastradio_1578976552_876e8c0d7e_043907d797$17(Shoutcastradio_1578976552_876e8c0d7e_043907d797 shoutcastradio_1578976552_876e8c0d7e_043907d797, AudioItem audioitem)
    {
        super();
        outer = shoutcastradio_1578976552_876e8c0d7e_043907d797;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        // Unlike the callback path, refreshControls runs here before the info fields are assigned.
        outer.refreshControls();
        // These values match the null-result path of the lookup callback, so the dialog looks the
        // same either way.
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoSong = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoSubtitle = item.description;
        outer.applyTrackInfo();
        outer.infoAvailable = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
