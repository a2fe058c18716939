/*
 * Shows the track-info dialog for one audio item without looked-up data. It closes the waiting
 * dialog, stops the lookup, and fills only the item title and URL, with every other field empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579147896_34c4fb5e11_32023220a1$17 implements Runnable
{
    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        
        // Here refreshControls runs before the dialog fields are filled. In the track-info callback it
        // runs after trackInfoShown is set.
        outer.refreshControls();
        // These fields live on the shared activity, so they are cleared here rather than left
        // holding values from an earlier dialog.
        outer.dialogItemTitle = item.title;
        outer.dialogArtist = "";
        outer.dialogTitle = "";
        outer.dialogAlbum = "";
        outer.dialogComment = "";
        outer.dialogUrl = item.url;
        outer.applyTrackInfo();
        outer.trackInfoShown = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final AudioItem item;
    final Shoutcastradio_1579147896_34c4fb5e11_32023220a1 outer;

    Shoutcastradio_1579147896_34c4fb5e11_32023220a1$17(Shoutcastradio_1579147896_34c4fb5e11_32023220a1 activity, AudioItem audioitem)
    {
        super();
        outer = activity;
        item = audioitem;
    }
}
