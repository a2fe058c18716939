/*
 * Callback for a track-info lookup on one AudioItem. It closes the waiting dialog and stops the
 * lookup, then fills the activity's info fields from the item and from the returned TrackInfo, and
 * finally marks the info ready, refreshes the controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

    final class Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$16 implements TrackInfoCallback
    {
        final Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0 activity;
        final AudioItem item;

        @Override
        public final void onTrackInfo(TrackInfo track_info)
        {
            activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
            activity.stopTrackInfoLookup();
            // The title and description always come from the item, never from track_info.
            activity.infoTitle = item.title;
            if (track_info != null)
            {
                activity.infoArtist = track_info.artist;
                activity.infoAlbum = track_info.album;
                activity.infoYear = track_info.year;
            }
            else
            {
                // A null result blanks artist, album and year, which gives the same field values
                // as the fallback in $17.
                activity.infoYear = activity.infoAlbum = activity.infoArtist = "";
            }
            activity.infoComment = "";
            activity.infoDescription = item.description;
            activity.applyTrackInfo();
            // Set only after every info field has been filled, and before refreshControls and
            // showDialog(2).
            activity.trackInfoReady = true;
            activity.refreshControls();
            activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
        }

        Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$16(Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0 activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }
    }
