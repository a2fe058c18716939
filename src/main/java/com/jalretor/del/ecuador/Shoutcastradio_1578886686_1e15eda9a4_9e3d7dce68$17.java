/*
 * Ends a track-info lookup that has no result. It closes the progress dialog, stops the lookup,
 * fills the info fields from the item with the rest empty, and opens the track-info dialog,
 * matching the null-result path of the TrackInfoCallback.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$17
    implements Runnable
{

    Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$17(Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 mshoutcastradio, AudioItem audioitem)
    {
        this.outer = mshoutcastradio;
        this.item = audioitem;
    }

    @Override
    public final void run()
    {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        // refreshControls runs here before trackInfoShown is set to true, whereas the callback
        // path calls it after.
        this.outer.refreshControls();
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        this.outer.applyTrackInfo();
        this.outer.trackInfoShown = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

    final AudioItem item;
    final Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 outer;

}
