/*
 * Handles the track info answer for one audio item on the activity. It closes the progress dialog
 * and clears the old info. It then copies the item's key and type with the title, artist and
 * album, refreshes the display and opens the info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16
    implements TrackInfoCallback
{

    final ShoutcastradioActivity outer;
    final AudioItem item;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        ShoutcastradioActivity.clearTrackInfoState(outer);
        outer.itemKey = item.key;
        // A null result still opens the dialog, with title, artist and album left empty.
        if(trackInfo != null) {
            outer.infoTitle = trackInfo.title;
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
        } else {
            outer.infoTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        outer.infoUrl = "";
        outer.itemType = item.type;
        ShoutcastradioActivity.resetPlaybackState(outer);
        outer.trackInfoReady = true;
        ShoutcastradioActivity.updateTrackDisplay(outer);
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }

}
