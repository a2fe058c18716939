/*
 * Shows the track info dialog without looked-up data: it closes the waiting dialog, stops the
 * lookup and fills the info fields from the audio item's title and description.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579217334_8919609104_9a5c833876$17 implements Runnable {

    final Shoutcastradio_1579217334_8919609104_9a5c833876 activity;
    final AudioItem audioItem;

    Shoutcastradio_1579217334_8919609104_9a5c833876$17(Shoutcastradio_1579217334_8919609104_9a5c833876 shoutcastradioplayerbeta,
            AudioItem audioitem)
    {
        activity = shoutcastradioplayerbeta;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.infoTitle = audioItem.title;
        // Artist, album, image URL and comment are blanked so nothing from an earlier track
        // remains in the dialog.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoImageUrl = "";
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        activity.applyTrackInfo();
        activity.showTrackInfo = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
