package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$16 implements TrackInfoCallback
{
    final Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$16(Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 shoutcastradio, AudioItem audioitem)
    {
        this$0 = shoutcastradio;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoTitle = val$item.title;
        if (trackinfo != null)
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
        this$0.infoDescription = val$item.description;
        this$0.applyTrackInfo();
        // Every info field and trackInfoShown is set before showDialog(2) is called.
        this$0.trackInfoShown = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}
