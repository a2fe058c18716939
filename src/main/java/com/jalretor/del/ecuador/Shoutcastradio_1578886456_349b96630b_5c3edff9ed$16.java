package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886456_349b96630b_5c3edff9ed$16
    implements TrackInfoCallback
{
    final Shoutcastradio_1578886456_349b96630b_5c3edff9ed this$0;
    final AudioItem item;

    Shoutcastradio_1578886456_349b96630b_5c3edff9ed$16(Shoutcastradio_1578886456_349b96630b_5c3edff9ed shoutcastradio_1578886456_349b96630b_5c3edff9ed, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1578886456_349b96630b_5c3edff9ed;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.clearPending(this$0);
        this$0.trackTitle = item.title;
        // A null trackinfo still completes. artist, album and genre become empty strings rather
        // than keeping the previous track's values.
        if(trackinfo != null)
        {
            this$0.artist = trackinfo.artist;
            this$0.album = trackinfo.album;
            this$0.genre = trackinfo.genre;
        } else
        {
            this$0.artist = "";
            this$0.album = "";
            this$0.genre = "";
        }
        this$0.description = "";
        this$0.imageUrl = item.imageUrl;
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.updateTrackViews(this$0);
        // trackInfoLoaded is set only after the views are updated. Playback is stopped just before
        // dialog 2 is shown.
        this$0.trackInfoLoaded = true;
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.stopPlayback(this$0);
        this$0.showDialog(2);
    }
}
