package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$17
    implements Runnable
{

    final Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 this$0;
    final AudioItem val$item;

    Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$17(Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    /**
     * Fallback that shows dialog 2 with only the item's title and path; every other info field is
     * emptied.
     */
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.refreshControls();
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoPath = val$item.url;
        this$0.applyTrackInfo();
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
