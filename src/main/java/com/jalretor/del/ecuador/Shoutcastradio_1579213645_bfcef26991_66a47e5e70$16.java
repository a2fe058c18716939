/*
 * Handles a track-info result for one audio item: it closes the "getting track info" dialog,
 * clears and refills the owner's info fields, refreshes the track views and then opens the track
 * info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579213645_bfcef26991_66a47e5e70$16 implements TrackInfoCallback
{
    final Shoutcastradio_1579213645_bfcef26991_66a47e5e70 owner;
    final AudioItem audioItem;

    Shoutcastradio_1579213645_bfcef26991_66a47e5e70$16(
        Shoutcastradio_1579213645_bfcef26991_66a47e5e70 owner, AudioItem audioItem)
    {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        Shoutcastradio_1579213645_bfcef26991_66a47e5e70.clearTrackInfo(owner);
        owner.infoItemTitle = audioItem.title;

        // With no track info, artist, title and album become empty strings, so the dialog shows
        // only the item's title and description.
        if (trackInfo != null)
        {
            owner.infoArtist = trackInfo.artist;
            owner.infoTitle = trackInfo.title;
            owner.infoAlbum = trackInfo.album;
        }
        else
        {
            owner.infoArtist = "";
            owner.infoTitle = "";
            owner.infoAlbum = "";
        }

        // The comment field is always blank, and the description always comes from the audio item
        // rather than from the lookup.
        owner.infoComment = "";
        owner.infoDescription = audioItem.description;
        Shoutcastradio_1579213645_bfcef26991_66a47e5e70.updateTrackViews(owner);

        // The shown flag is set before the dialog is prepared and displayed.
        owner.trackInfoShown = true;
        Shoutcastradio_1579213645_bfcef26991_66a47e5e70.prepareTrackDialog(owner);
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
