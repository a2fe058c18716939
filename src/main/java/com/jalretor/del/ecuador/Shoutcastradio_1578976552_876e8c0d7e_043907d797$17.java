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
        // Fallback path: only the item's title and subtitle are shown, and every track field is
        // blanked.
        outer.removeDialog(3);
        Shoutcastradio_1578976552_876e8c0d7e_043907d797.access$5200(outer);
        // Unlike the callback path, access$5400 runs here before the info fields are assigned.
        Shoutcastradio_1578976552_876e8c0d7e_043907d797.access$5400(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoSong = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoSubtitle = item.description;
        Shoutcastradio_1578976552_876e8c0d7e_043907d797.access$5000(outer);
        outer.infoAvailable = true;
        outer.showDialog(2);
    }
}
