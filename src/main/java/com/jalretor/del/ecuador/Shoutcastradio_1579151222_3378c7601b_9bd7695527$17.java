/*
 * Closes the progress dialog and opens the track info dialog for one AudioItem, filling the
 * activity's track fields from the item alone.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579151222_3378c7601b_9bd7695527$17 implements Runnable {
    final Shoutcastradio_1579151222_3378c7601b_9bd7695527 outer;
    final AudioItem item;
    
    Shoutcastradio_1579151222_3378c7601b_9bd7695527$17(
        Shoutcastradio_1579151222_3378c7601b_9bd7695527 outer,
        AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Fallback that shows only the item's title and description.
        // Dialog 3 shows the loading progress, dialog 2 the track info
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Shoutcastradio_1579151222_3378c7601b_9bd7695527.resetTrackInfo(outer);
        // prepareTrackDialog runs here before the fields are assigned, whereas the
        // TrackInfoCallback in $16 calls it after filling them.
        Shoutcastradio_1579151222_3378c7601b_9bd7695527.prepareTrackDialog(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Shoutcastradio_1579151222_3378c7601b_9bd7695527.refreshTrackView(outer);
        // trackInfoShown is set before showDialog, as on the callback path.
        outer.trackInfoShown = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
