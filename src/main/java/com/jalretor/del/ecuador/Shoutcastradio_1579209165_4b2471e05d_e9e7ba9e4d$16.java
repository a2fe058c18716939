/*
 * Callback for a track-info lookup on one AudioItem. It closes the progress dialog, stops the
 * lookup, fills the activity's info fields from the result and the item, then refreshes the
 * controls and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$16 implements TrackInfoCallback {
    final Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d activity;
    final AudioItem audioItem;

    Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$16(Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d activity, AudioItem audioitem) {
        this.activity = activity;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoItemTitle = audioItem.title;
        // A null result gives empty artist, title and album instead of the values from a previous
        // lookup.
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoTitle = trackinfo.title;
            activity.infoAlbum = trackinfo.album;
        } else {
            activity.infoArtist = "";
            activity.infoTitle = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoItemDescription = audioItem.description;
        // applyTrackInfo runs only after every info field is set, and refreshControls runs after
        // trackInfoAvailable becomes true.
        activity.applyTrackInfo();
        activity.trackInfoAvailable = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
