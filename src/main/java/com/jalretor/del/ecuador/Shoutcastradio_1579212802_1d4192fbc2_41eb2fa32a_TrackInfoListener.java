package com.jalretor.del.ecuador;

/**
 * Fills the activity's track fields from a track info result and then opens the track info dialog.
 */
final class Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_TrackInfoListener implements TrackInfoCallback {

    final Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a activity;

    final AudioItem item;

    Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_TrackInfoListener(Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(com.jalretor.del.ecuador.TrackInfo trackInfo)
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.displayResolvedSource(item);
        activity.itemTitle = item.title;
        // A null result clears artist, title and album to empty strings, so no old values carry
        // over.
        if(trackInfo != null)
        {
	        activity.trackArtist = trackInfo.artist;
	        activity.trackTitle = trackInfo.title;
	        activity.trackAlbum = trackInfo.album;
        }
        else
        {
    	    activity.trackArtist = "";
    	    activity.trackTitle = "";
    	    activity.trackAlbum = "";        
        }
        // Details are cleared in every case, since this callback supplies none.
        activity.trackDetails = "";
        activity.itemDescription = item.description;
        activity.updateStatus();
        activity.trackInfoShown = true;
        // The track time update starts only after the fields and status are set and before the
        // dialog opens.
        activity.startUpdatingTrackTimeIfVisible();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
