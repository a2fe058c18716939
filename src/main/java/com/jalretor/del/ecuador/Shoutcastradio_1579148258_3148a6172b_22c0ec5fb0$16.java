package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$16
    implements TrackInfoCallback
{

    final Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 this$0;
    final AudioItem val$item;

    Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$16(Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    /**
     * Fills every info field before showDialog(2). A null trackinfo leaves artist, album and genre
     * empty, and the comment is always cleared so nothing from an earlier track remains.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // removeDialog discards dialog 3 rather than just dismissing it, so a later showDialog(3)
        // builds it again.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoTitle = val$item.title;
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoPath = val$item.url;
        this$0.applyTrackInfo();
        this$0.trackInfoShown = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}
