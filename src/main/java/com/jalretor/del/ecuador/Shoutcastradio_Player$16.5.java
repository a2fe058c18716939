package com.jalretor.del.ecuador;

/**
 * Fills the info fields for val$item, then replaces dialog 3 with dialog 2.
 */
final class Shoutcastradio_Player$16 implements TrackInfoCallback
{
    final Shoutcastradio_Player this$0;
    final AudioItem val$item;

    Shoutcastradio_Player$16(Shoutcastradio_Player player, AudioItem item)
    {
        this$0 = player;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoName = val$item.name;
        // A null info still shows the dialog, with blank artist, title and album.
        if (info != null)
        {
            this$0.infoArtist = info.artist;
            this$0.infoTitle = info.title;
            this$0.infoAlbum = info.album;
        }
        else
        {
            this$0.infoArtist = "";
            this$0.infoTitle = "";
            this$0.infoAlbum = "";
        }

        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        this$0.applyTrackInfo();
        // Set only after every info field is filled.
        this$0.infoReady = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}
