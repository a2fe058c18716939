/*
 * Receives looked-up track info for an AudioItem, closes the getting-info dialog, stops the lookup
 * and fills the owner's info fields from the item and the result before showing the track info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579216537_f4525a476f_b126430d16$16
    implements TrackInfoCallback
{
    final Shoutcastradio_1579216537_f4525a476f_b126430d16 owner;
    final AudioItem item;

    Shoutcastradio_1579216537_f4525a476f_b126430d16$16(Shoutcastradio_1579216537_f4525a476f_b126430d16 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        this.owner.infoName = this.item.title;
        // A null result still opens the dialog, with empty title, artist and album and only the
        // item's name and url filled in.
        if (trackInfo != null)
        {
            this.owner.infoTitle = trackInfo.title;
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
        }
        else
        {
            this.owner.infoTitle = "";
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
        }

        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        this.owner.applyTrackInfo();
        // The flag is set and the controls refreshed only after applyTrackInfo has used the filled
        // fields; the dialog is shown last.
        this.owner.showingTrackInfo = true;
        this.owner.refreshControls();
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
