/*
 * Shows the track info dialog without looked-up data: after removing the progress dialog and
 * clearing and resetting the info views, it fills only title and description from the item and
 * blanks every other field.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888894_36b32b770a_feb768a638$17 implements Runnable {
    final Shoutcastradio_1578888894_36b32b770a_feb768a638 activity;
    final AudioItem item;

    Shoutcastradio_1578888894_36b32b770a_feb768a638$17(Shoutcastradio_1578888894_36b32b770a_feb768a638 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1578888894_36b32b770a_feb768a638.clearTrackInfo(activity);
        Shoutcastradio_1578888894_36b32b770a_feb768a638.resetTrackInfoViews(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        // Unlike the track info callback, views here are reset before the fields are applied.
        Shoutcastradio_1578888894_36b32b770a_feb768a638.applyTrackInfo(activity);
        activity.trackInfoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
