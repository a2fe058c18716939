/*
 * Shows the track info dialog for one AudioItem without looked-up details, filling only its title
 * and description after closing the waiting dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579060627_997ab3003e_a324e05ee7$17 implements Runnable
{
    final Shoutcastradio_1579060627_997ab3003e_a324e05ee7 owner;
    final AudioItem item;

    Shoutcastradio_1579060627_997ab3003e_a324e05ee7$17(Shoutcastradio_1579060627_997ab3003e_a324e05ee7 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        // The controls are refreshed here before the fields change and before infoReady becomes
        // true, the reverse of the lookup callback's order.
        owner.refreshControls();

        owner.infoTitle = item.title;
        // Artist, album, details and extra are cleared so no values from an earlier track remain
        // in the dialog.
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoDetails = "";
        owner.infoExtra = "";
        owner.infoDescription = item.description;
        owner.applyTrackInfo();
        owner.infoReady = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);//esto muestra con el contenido cargado
    }
}
