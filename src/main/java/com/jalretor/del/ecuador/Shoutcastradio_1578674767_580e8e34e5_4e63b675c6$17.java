/*
 * Shows the track-info dialog with only the item's title and URL, after closing the progress
 * dialog, stopping the lookup and refreshing the controls.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$17
        implements Runnable
{
    final Shoutcastradio_1578674767_580e8e34e5_4e63b675c6 outer;

    final AudioItem item;

    Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$17
            (Shoutcastradio_1578674767_580e8e34e5_4e63b675c6  outer,
                            AudioItem audioItem)
    {
        super();
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        this.outer.stopTrackInfoLookup();

        this.outer.refreshControls();

        this.outer.infoTitle = this.item.title;
        // Every other info field is cleared, so values left from an earlier lookup do not appear
        // in the dialog.
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoComment = "";

        this.outer.infoUrl = this.item.url;

        this.outer.applyTrackInfo();

        this.outer.infoReady = true;

        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
