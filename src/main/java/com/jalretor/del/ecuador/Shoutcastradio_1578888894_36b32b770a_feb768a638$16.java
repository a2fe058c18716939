/*
 * Receives track info for one AudioItem and shows it: it removes the progress dialog, clears the
 * activity's info fields, then fills title and description from the item and artist, album and
 * genre from trackInfo.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888894_36b32b770a_feb768a638$16 implements TrackInfoCallback {
    final Shoutcastradio_1578888894_36b32b770a_feb768a638 activity;
    final AudioItem item;

    Shoutcastradio_1578888894_36b32b770a_feb768a638$16(Shoutcastradio_1578888894_36b32b770a_feb768a638 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578888894_36b32b770a_feb768a638.clearTrackInfo(activity);
        activity.infoTitle = item.title;
        // A null trackInfo still opens the dialog, with artist, album and genre blank; the comment
        // is always blank.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        // Fields are applied before trackInfoReady is set and the views are reset, and the info
        // dialog is shown last.
        Shoutcastradio_1578888894_36b32b770a_feb768a638.applyTrackInfo(activity);
        activity.trackInfoReady = true;
        Shoutcastradio_1578888894_36b32b770a_feb768a638.resetTrackInfoViews(activity);
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
