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
        this.outer.removeDialog(3);

        Shoutcastradio_1578674767_580e8e34e5_4e63b675c6.access$5200(this.outer);

        this.outer.infoTitle = this.item.title;

        // A null result blanks artist, album and year so no values from an earlier track remain.
        if (trackInfo != null)
        {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoYear = trackInfo.year;
        }
        else
        {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        this.outer.infoComment = "";

        this.outer.infoUrl = this.item.url;

        Shoutcastradio_1578674767_580e8e34e5_4e63b675c6.access$5000(this.outer);

        // Fields are filled and infoReady set before dialog 2 is shown. Unlike $17, access$5400
        // runs after infoReady.
        this.outer.infoReady = true;

        Shoutcastradio_1578674767_580e8e34e5_4e63b675c6.access$5400(this.outer);

        this.outer.showDialog(2);
    }
}
