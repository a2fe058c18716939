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
        final Shoutcastradio_1579151222_3378c7601b_9bd7695527 outer2 = outer;
        // Dialog 3 shows the loading progress, dialog 2 the track info
        outer2.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        
        // Track fields are reset first. trackComment always ends up blank, and when trackInfo is
        // null, artist, album and genre are blank too.
        Shoutcastradio_1579151222_3378c7601b_9bd7695527.resetTrackInfo(outer2);
        outer2.trackTitle = item.title;
        
        if (trackInfo != null) {
            outer2.trackArtist = trackInfo.artist;
            outer2.trackAlbum = trackInfo.album;
            outer2.trackGenre = trackInfo.genre;
            
        } else {
            outer2.trackArtist = "";
            outer2.trackAlbum = "";
            outer2.trackGenre = "";
        }
        
        outer2.trackComment = "";
        outer2.trackDescription = item.description;
        
        Shoutcastradio_1579151222_3378c7601b_9bd7695527.refreshTrackView(outer2);
        // The flag is set and the dialog prepared before showDialog(2), after the fields above are
        // filled.
        outer2.trackInfoShown = true;
        Shoutcastradio_1579151222_3378c7601b_9bd7695527.prepareTrackDialog(outer2);
        outer2.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
