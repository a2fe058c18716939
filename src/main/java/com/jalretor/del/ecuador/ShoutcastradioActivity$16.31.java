/*
 * Handles a finished track-info lookup for one item. It closes the progress dialog and stops the
 * lookup. It then fills the activity's info fields from the result, or blanks them when the result
 * is null. Finally it applies the fields, marks them ready, refreshes the controls and opens the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {

    final ShoutcastradioActivity outer;
    final AudioItem item;

    ShoutcastradioActivity$16(ShoutcastradioActivity outer,
            AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        outer.stopTrackInfoLookup();
        outer.infoTitle = item.title;

        // A null result still opens the dialog, showing only the item's own title and description.
        if (trackInfo != null) {
            // Update radio station info.
            outer.infoStationName = trackInfo.stationName;
            outer.infoGenre = trackInfo.genre;
            outer.infoStreamTitle = trackInfo.streamTitle;
        } else {
            outer.infoStationName = "";
            outer.infoGenre = "";
            outer.infoStreamTitle = "";
        }
        // The comment field is cleared whatever the lookup returned.
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.applyTrackInfo();
        outer.infoReady = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
