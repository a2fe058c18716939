/*
 * Handles the result of a track-info lookup for one AudioItem. It closes the progress dialog,
 * stops the lookup, fills the outer activity's info fields from the item's title and URL plus any
 * returned artist, album and year, applies them and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$16 implements TrackInfoCallback
{
    final Shoutcastradio_1578674767_580e8e34e5_4e63b675c6 outer;

    final AudioItem item;

    Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$16(Shoutcastradio_1578674767_580e8e34e5_4e63b675c6 shoutcastradio_1578674767_580e8e34e5_4e63b675c6, AudioItem audioItem)
    {
        super();
        this.outer = shoutcastradio_1578674767_580e8e34e5_4e63b675c6;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        this.outer.stopTrackInfoLookup();

        this.outer.infoTitle = this.item.title;

        if (trackInfo != null)
        {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoYear = trackInfo.year;
        }
        else
        {
            // A null result still shows the dialog, with these three fields blank.
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        // The comment field is blank in both cases.
        this.outer.infoComment = "";

        this.outer.infoUrl = this.item.url;

        this.outer.applyTrackInfo();

        // Fields are filled and infoReady set before dialog 2 is shown. Unlike $17, refreshControls
        // runs after infoReady.
        this.outer.infoReady = true;

        this.outer.refreshControls();

        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
