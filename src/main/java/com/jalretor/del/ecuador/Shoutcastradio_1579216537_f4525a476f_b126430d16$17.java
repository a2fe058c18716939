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
     * Unlike there, access$5400 runs here before the fields are filled.
     */
    @Override
    public final void run()
    {
        this.owner.removeDialog(3);
        Shoutcastradio_1579216537_f4525a476f_b126430d16.access$5200(this.owner);
        Shoutcastradio_1579216537_f4525a476f_b126430d16.access$5400(this.owner);
        this.owner.infoName = this.item.title;
        this.owner.infoTitle = "";
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Shoutcastradio_1579216537_f4525a476f_b126430d16.access$5000(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
