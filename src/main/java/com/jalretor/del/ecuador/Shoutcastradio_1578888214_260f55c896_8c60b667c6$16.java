package com.jalretor.del.ecuador;

/**
 * Fills the track info fields for the captured item and shows dialog 2.
 */
final class Shoutcastradio_1578888214_260f55c896_8c60b667c6$16 implements TrackInfoCallback {

    final Shoutcastradio_1578888214_260f55c896_8c60b667c6 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578888214_260f55c896_8c60b667c6$16(Shoutcastradio_1578888214_260f55c896_8c60b667c6 outer, AudioItem audioitem)
    {
        this$0 = outer;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoTitle = val$item.title;
        // A null result blanks artist, album and genre, so values from an earlier item never
        // remain.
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
        this$0.infoSubtitle = val$item.description;
        this$0.applyTrackInfo();
        // Set before showDialog(2), so the dialog is built with the flag already true.
        this$0.trackInfoShowing = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}
