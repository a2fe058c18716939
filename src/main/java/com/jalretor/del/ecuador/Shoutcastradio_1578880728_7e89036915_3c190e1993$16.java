/*
 * Fills the activity's track-info fields when a lookup for one AudioItem answers, then swaps the
 * progress dialog for the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578880728_7e89036915_3c190e1993$16 implements TrackInfoCallback {

    final Shoutcastradio_1578880728_7e89036915_3c190e1993 outer;
    final AudioItem item;

    Shoutcastradio_1578880728_7e89036915_3c190e1993$16(Shoutcastradio_1578880728_7e89036915_3c190e1993 activity,
            AudioItem audioitem) {

        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {

        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.trackInfoTitle = item.title;

        // A null result still counts as loaded: artist, album and genre become empty strings,
        // while title and description always come from the item and comment is always blank.
        if (trackinfo != null) {

            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoGenre = trackinfo.genre;
        }
        else {

            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }

        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;

        // applyTrackInfo runs only after every field is set, and trackInfoLoaded is set before
        // refreshControls and the dialog.
        outer.applyTrackInfo();
        outer.trackInfoLoaded = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
