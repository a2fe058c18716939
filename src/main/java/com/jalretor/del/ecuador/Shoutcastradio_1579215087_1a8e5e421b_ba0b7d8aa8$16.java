package com.jalretor.del.ecuador;

/**
 * Fills the info fields for audioItem from the received track info, then shows dialog 2.
 */
final class Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$16 implements TrackInfoCallback {

    final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 this$0;
    final AudioItem val$audioItem;

    Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$16(final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 this$0,
                                                        final AudioItem audioItem) {

        this.this$0 = this$0;
        val$audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this$0.removeDialog(3);

        this$0.stopTrackInfoLookup();

        this$0.infoTitle = val$audioItem.title;
        // A null trackInfo gives empty strings, so the info fields are never null.
        if (trackInfo != null) {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoGenre = trackInfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        // The comment is always cleared, even when track info arrived.
        this$0.infoComment = "";
        this$0.infoLocation = val$audioItem.url;

        this$0.applyTrackInfo();

        // Set before dialog 2 is shown.
        this$0.infoDialogShown = true;

        this$0.refreshControls();

        this$0.showDialog(2);
    }
}
