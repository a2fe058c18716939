package com.jalretor.del.ecuador;

/**
 * Same display as the track-info callback, but without any lookup result.
 */
final class Shoutcastradio_1578888214_260f55c896_8c60b667c6$17 implements Runnable {

    final Shoutcastradio_1578888214_260f55c896_8c60b667c6 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578888214_260f55c896_8c60b667c6$17(Shoutcastradio_1578888214_260f55c896_8c60b667c6 outer, AudioItem audioitem)
    {
        this$0 = outer;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.refreshControls();
        this$0.infoTitle = val$item.title;
        // Only title and subtitle come from the item; every other field is blanked.
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoSubtitle = val$item.description;
        this$0.applyTrackInfo();
        this$0.trackInfoShowing = true;
        this$0.showDialog(2);
    }
}
