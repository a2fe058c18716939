package com.jalretor.del.ecuador;

/**
 * Shows dialog 2 with only the item's name and description. Artist, title, album and comment are
 * cleared.
 */
final class Shoutcastradio_Player$17 implements Runnable
{
    final Shoutcastradio_Player this$0;
    final AudioItem val$item;

    Shoutcastradio_Player$17(Shoutcastradio_Player player, AudioItem item)
    {
        this$0 = player;
        val$item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.refreshControls();
        this$0.infoName = val$item.name;
        this$0.infoArtist = "";
        this$0.infoTitle = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        this$0.applyTrackInfo();
        this$0.infoReady = true;
        this$0.showDialog(2);
    }
}
