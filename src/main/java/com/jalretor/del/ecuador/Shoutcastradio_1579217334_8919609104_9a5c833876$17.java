package com.jalretor.del.ecuador;

final class Shoutcastradio_1579217334_8919609104_9a5c833876$17 implements Runnable {

    final Shoutcastradio_1579217334_8919609104_9a5c833876 this$0;
    final AudioItem audioItem;

    Shoutcastradio_1579217334_8919609104_9a5c833876$17(Shoutcastradio_1579217334_8919609104_9a5c833876 shoutcastradioplayerbeta,
            AudioItem audioitem)
    {
        this$0 = shoutcastradioplayerbeta;
        audioItem = audioitem;
    }

    /**
     * Shows the info dialog with only the item's title and description. Every other field is
     * blanked so nothing from an earlier track remains.
     */
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.refreshControls();
        this$0.infoTitle = audioItem.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoImageUrl = "";
        this$0.infoComment = "";
        this$0.infoDescription = audioItem.description;
        this$0.applyTrackInfo();
        this$0.showTrackInfo = true;
        this$0.showDialog(2);
    }
}
