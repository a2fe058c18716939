/*
 * Ends a track-info lookup without any result. It dismisses the progress dialog and stops the
 * lookup. It fills the info fields with only the item's title and description, then shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {

    final ShoutcastradioActivity outer;
    final AudioItem item;

    ShoutcastradioActivity$17(ShoutcastradioActivity outer,
            AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        outer.stopTrackInfoLookup();
        // Unlike the result callback, controls are refreshed here before the fields are filled and
        // infoReady is set.
        outer.refreshControls();
        outer.infoTitle = item.title;
        outer.infoStationName = "";
        outer.infoGenre = "";
        outer.infoStreamTitle = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.applyTrackInfo();
        outer.infoReady = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
