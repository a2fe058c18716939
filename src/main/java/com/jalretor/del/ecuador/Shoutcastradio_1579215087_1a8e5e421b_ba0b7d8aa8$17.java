package com.jalretor.del.ecuador;

/**
 * Shows the info dialog with only the title and location of audioItem.
 */
final class Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$17 implements Runnable {

    final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 this$0;
    final AudioItem val$audioItem;

    Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$17(final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 this$0,
                                                        final AudioItem audioItem) {

        this.this$0 = this$0;
        val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);

        this$0.stopTrackInfoLookup();
        this$0.refreshControls();

        // Unlike the callback, artist, album and genre are always empty here.
        this$0.infoTitle = val$audioItem.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoLocation = val$audioItem.url;

        this$0.applyTrackInfo();

        // Set before dialog 2 is shown.
        this$0.infoDialogShown = true;
        this$0.showDialog(2);
    }
}
