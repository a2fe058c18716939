/*
 * Fills the activity's track fields when track info for one AudioItem arrives and opens the track
 * info dialog in place of the progress dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579151222_3378c7601b_9bd7695527$16 implements TrackInfoCallback {
    final Shoutcastradio_1579151222_3378c7601b_9bd7695527 outer;
    final AudioItem item;
    
    Shoutcastradio_1579151222_3378c7601b_9bd7695527$16(
        Shoutcastradio_1579151222_3378c7601b_9bd7695527 outer,
        AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 shows the loading progress, dialog 2 the track info
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        
        // Fields are reset first so nothing from a previous track remains; title and description
        // always come from the item, artist, album and genre from trackInfo.
        Shoutcastradio_1579151222_3378c7601b_9bd7695527.resetTrackInfo(outer);
        outer.trackTitle = item.title;
        
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
            
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        
        outer.trackComment = "";
        outer.trackDescription = item.description;
        
        // The fields are filled before refreshTrackView and prepareTrackDialog run, so both use
        // the new values.
        Shoutcastradio_1579151222_3378c7601b_9bd7695527.refreshTrackView(outer);
        outer.trackInfoShown = true;
        Shoutcastradio_1579151222_3378c7601b_9bd7695527.prepareTrackDialog(outer);
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
