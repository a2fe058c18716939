/*
 * Fallback that opens the track-info dialog using only the item's title and description, with
 * artist, album, year and comment left empty.
 */
package com.jalretor.del.ecuador;

    final class Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$17 implements Runnable
    {
        final Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0 activity;
        final AudioItem item;

        @Override
        public final void run()
        {
            activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
            activity.stopTrackInfoLookup();
            // Here refreshControls runs before the fields are filled and before trackInfoReady is set,
            // which is the reverse of the order in $16.
            activity.refreshControls();
            // These are the same values $16 sets when track_info is null, so both paths show an
            // identical dialog for the item.
            activity.infoTitle = item.title; activity.infoArtist = ""; activity.infoAlbum = ""; activity.infoYear = ""; activity.infoComment = ""; activity.infoDescription = item.description;
            activity.applyTrackInfo();
            activity.trackInfoReady = true;
            activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
        }

        Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$17(Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0 activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }
    }
