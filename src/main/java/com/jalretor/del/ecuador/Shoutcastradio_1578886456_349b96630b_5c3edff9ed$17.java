package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886456_349b96630b_5c3edff9ed$17
    implements Runnable
{
    final Shoutcastradio_1578886456_349b96630b_5c3edff9ed this$0;
    final AudioItem item;

    Shoutcastradio_1578886456_349b96630b_5c3edff9ed$17(Shoutcastradio_1578886456_349b96630b_5c3edff9ed shoutcastradio_1578886456_349b96630b_5c3edff9ed, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1578886456_349b96630b_5c3edff9ed;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Sets the same state as the track-info callback does with null info. Here, though,
        // playback is stopped before the fields change, not after.
        this$0.removeDialog(3);
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.clearPending(this$0);
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.stopPlayback(this$0);
        this$0.trackTitle = item.title;
        this$0.artist = "";
        this$0.album = "";
        this$0.genre = "";
        this$0.description = "";
        this$0.imageUrl = item.imageUrl;
        Shoutcastradio_1578886456_349b96630b_5c3edff9ed.updateTrackViews(this$0);
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }
}
