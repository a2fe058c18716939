package com.jalretor.del.ecuador;

final class Shoutcastradio_1579217334_8919609104_9a5c833876$16 implements TrackInfoCallback {

    final Shoutcastradio_1579217334_8919609104_9a5c833876 this$0;
    final AudioItem audioItem;

    Shoutcastradio_1579217334_8919609104_9a5c833876$16(Shoutcastradio_1579217334_8919609104_9a5c833876 shoutcastradioplayerbeta,
            AudioItem audioitem)
    {
        this$0 = shoutcastradioplayerbeta;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed first, and every info field is assigned before showDialog(2) at the
        // end.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoTitle = audioItem.title;
        // Without track info, artist, album and image URL become empty strings rather than null.
        // This overwrites values from an earlier track.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoImageUrl = trackinfo.imageUrl;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoImageUrl = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = audioItem.description;
        this$0.applyTrackInfo();
        this$0.showTrackInfo = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}
