/*
 * Fills the owner's track-info fields for item from a finished lookup and shows the track info
 * dialog. The progress dialog is closed and the lookup stopped first. A null result still opens
 * the dialog, with empty track fields.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$16 implements TrackInfoCallback {
    final Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1 owner;
    final AudioItem item;

    Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$16(
            Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1 owner,
            AudioItem item)
    {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.infoItemTitle = item.title;
        // Empty strings are written rather than leaving the fields alone, so values from an
        // earlier lookup never show for this item.
        if (trackInfo != null)
        {
            owner.infoTrackTitle = trackInfo.title;
            owner.infoTrackArtist = trackInfo.artist;
            owner.infoTrackAlbum = trackInfo.album;
        } else
        {
            owner.infoTrackTitle = "";
            owner.infoTrackArtist = "";
            owner.infoTrackAlbum = "";
        }
        owner.infoTrackExtra = "";
        owner.infoItemFile = item.url;
        // applyTrackInfo runs only after every field, including infoItemFile, has been set.
        owner.applyTrackInfo();
        // infoDialogRequested is set before refreshControls and showDialog(2) run.
        owner.infoDialogRequested = true;
        owner.refreshControls();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
