/*
 * Shows the track info dialog for one audio item without any lookup result, closing the waiting
 * dialog and filling only the item's title and description.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579213645_bfcef26991_66a47e5e70$17 implements Runnable
{
    final Shoutcastradio_1579213645_bfcef26991_66a47e5e70 owner;
    final AudioItem audioItem;

    Shoutcastradio_1579213645_bfcef26991_66a47e5e70$17(
        Shoutcastradio_1579213645_bfcef26991_66a47e5e70 owner, AudioItem audioItem)
    {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        Shoutcastradio_1579213645_bfcef26991_66a47e5e70.clearTrackInfo(owner);
        Shoutcastradio_1579213645_bfcef26991_66a47e5e70.prepareTrackDialog(owner);

        owner.infoItemTitle = audioItem.title;
        // Artist, title, album and comment are blanked because this path has no track info to
        // give.
        owner.infoArtist = "";
        owner.infoTitle = "";
        owner.infoAlbum = "";
        owner.infoComment = "";

        owner.infoDescription = audioItem.description;
        Shoutcastradio_1579213645_bfcef26991_66a47e5e70.updateTrackViews(owner);

        // Marked as shown before the dialog is opened, as in the callback that has lookup data.
        owner.trackInfoShown = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
