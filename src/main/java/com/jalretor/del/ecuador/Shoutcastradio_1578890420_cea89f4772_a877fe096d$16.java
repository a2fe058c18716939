/*
 * Callback that ends a track-info lookup for one audio item. It dismisses the progress dialog and
 * stops the lookup. It then fills the info fields, taking artist, album and genre from the result
 * or blanking them when the result is null, and taking title and description from the item.
 * trackInfoReady is set before refreshControls runs, so the refreshed controls already treat the
 * info as ready, and the info dialog is shown last.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890420_cea89f4772_a877fe096d$16 implements TrackInfoCallback
{
    final Shoutcastradio_1578890420_cea89f4772_a877fe096d activity;
    final AudioItem item;
    
	Shoutcastradio_1578890420_cea89f4772_a877fe096d$16(final Shoutcastradio_1578890420_cea89f4772_a877fe096d activity, final AudioItem item) {
		// Keeps the activity and the item whose info was requested, for use when the callback
		// fires.
		this.activity = activity;
		this.item = item;
	}
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoExtra = "";
        this.activity.infoDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
