package com.jalretor.del.ecuador;

final class Shoutcastradio_1579216537_f4525a476f_b126430d16$17
    implements Runnable
{
    final Shoutcastradio_1579216537_f4525a476f_b126430d16 owner;
    final AudioItem item;

    Shoutcastradio_1579216537_f4525a476f_b126430d16$17(Shoutcastradio_1579216537_f4525a476f_b126430d16 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Shows the same dialog 2 as the track info callback, but with only the item's name and url.
     * Unlike there, refreshControls runs here before the fields are filled.
     */
    @Override
    public final void run()
    {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        this.owner.refreshControls();
        this.owner.infoName = this.item.title;
        this.owner.infoTitle = "";
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        this.owner.applyTrackInfo();
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
