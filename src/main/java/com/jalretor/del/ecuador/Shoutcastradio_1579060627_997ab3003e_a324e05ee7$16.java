/*
 * Receives looked-up details for one AudioItem, closes the waiting dialog, stops the lookup, fills
 * the owner's info fields and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579060627_997ab3003e_a324e05ee7$16 implements TrackInfoCallback
{
    final Shoutcastradio_1579060627_997ab3003e_a324e05ee7 owner;
    final AudioItem item;

    Shoutcastradio_1579060627_997ab3003e_a324e05ee7$16(Shoutcastradio_1579060627_997ab3003e_a324e05ee7 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.infoTitle = item.title;
        // A null info still shows the dialog, with artist, album and details blank and only the
        // item's title and description filled.
        if (info != null)
        {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoDetails = info.description;
        }
        else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoDetails = "";
        }
        owner.infoExtra = "";
        owner.infoDescription = item.description;
        // applyTrackInfo runs after every field is set, so it sees this item's title and
        // description together with the looked-up or blank values.
        owner.applyTrackInfo();
        // infoReady is set before refreshControls and showDialog(2) run, so both already see it as
        // true.
        owner.infoReady = true;
        owner.refreshControls();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
