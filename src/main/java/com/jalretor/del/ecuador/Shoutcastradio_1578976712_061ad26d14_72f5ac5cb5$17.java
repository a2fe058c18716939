package com.jalretor.del.ecuador;

/**
 * Gives the same result as onTrackInfo with null info. Here refreshControls is called before the
 * fields are filled rather than after.
 */
final class Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$17 implements Runnable {
    final Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5 activity;
    final AudioItem item;
    
    Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$17(Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.refreshControls();
        activity.infoStation = item.title;
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoDetails = "";
        activity.infoUrl = item.url;
        activity.applyTrackInfo();
        // Set after all fields are filled, so whatever checks it sees complete values.
        activity.trackInfoReady = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
