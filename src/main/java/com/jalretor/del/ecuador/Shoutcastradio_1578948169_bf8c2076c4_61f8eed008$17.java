package com.jalretor.del.ecuador;

final class Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$17
    implements Runnable
{

    final AudioItem item;
    final Shoutcastradio_1578948169_bf8c2076c4_61f8eed008 host;

    Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$17(Shoutcastradio_1578948169_bf8c2076c4_61f8eed008 playlistviewer, AudioItem audioitem)
    {
        host = playlistviewer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Same result as a track-info callback with null info, except that access$5400 runs before
        // the fields are filled.
        host.removeDialog(3);
        Shoutcastradio_1578948169_bf8c2076c4_61f8eed008.access$5200(host);
        Shoutcastradio_1578948169_bf8c2076c4_61f8eed008.access$5400(host);
        host.trackTitle = item.title;
        host.trackArtist = "";
        host.trackAlbum = "";
        host.trackGenre = "";
        host.trackComment = "";
        host.trackDescription = item.description;
        // All fields are filled before dialog 2 is shown.
        Shoutcastradio_1578948169_bf8c2076c4_61f8eed008.access$5000(host);
        host.trackInfoPending = true;
        host.showDialog(2);
    }
}
