/*
 * Handles a finished track-info lookup: it dismisses the progress dialog, stops the lookup, fills
 * the outer object's info fields from the audio item and the result, then refreshes the controls
 * and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578976552_876e8c0d7e_043907d797$16
    implements TrackInfoCallback
{

    final AudioItem item;
    final Shoutcastradio_1578976552_876e8c0d7e_043907d797 outer;

    Shoutcastradio_1578976552_876e8c0d7e_043907d797$16(Shoutcastradio_1578976552_876e8c0d7e_043907d797 shoutcastradio_1578976552_876e8c0d7e_043907d797, AudioItem audioitem)
    {
        super();
        outer = shoutcastradio_1578976552_876e8c0d7e_043907d797;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.infoTitle = item.title;
        // A null result still opens the dialog, with blank artist, song and album and the item's
        // own title and description.
        if (trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoSong = trackinfo.title;
            outer.infoAlbum = trackinfo.album;
        } else
        {
            outer.infoArtist = "";
            outer.infoSong = "";
            outer.infoAlbum = "";
        }
        outer.infoComment = "";
        outer.infoSubtitle = item.description;
        // applyTrackInfo runs after every field is set and before infoAvailable becomes true.
        outer.applyTrackInfo();
        outer.infoAvailable = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
