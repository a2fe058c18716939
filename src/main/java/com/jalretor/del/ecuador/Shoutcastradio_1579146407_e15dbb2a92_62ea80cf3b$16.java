/*
 * Handles a finished track info lookup for one audio item: it closes the progress dialog, stops
 * the lookup, fills the activity's info fields and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$16 implements TrackInfoCallback {
    final Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity;
    final AudioItem item;

    Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$16(
            final Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo resolvedShoutcastTrack) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoName = this.item.title;
        // A null result still shows the dialog, with the item's title and URL and empty artist,
        // title and album.
        if (resolvedShoutcastTrack != null) {
            this.activity.infoArtist = resolvedShoutcastTrack.artist;
            this.activity.infoTitle = resolvedShoutcastTrack.title;
            this.activity.infoAlbum = resolvedShoutcastTrack.album;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.applyTrackInfo();
        // The flag is set before refreshControls runs, while the no-info path in $17 refreshes the
        // controls first.
        this.activity.trackInfoAvailable = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
