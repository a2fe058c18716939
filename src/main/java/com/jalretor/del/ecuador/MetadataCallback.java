/*
 * Takes the track-info result for one audio item, removes the progress dialog, ends the request,
 * copies the result and the item's title and url into the radio's info fields, then shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class MetadataCallback implements com.jalretor.del.ecuador.TrackInfoCallback {
    final ShoutcastRadio outer;
    final AudioItem item;
    
    MetadataCallback(ShoutcastRadio radio, AudioItem audioItem)
    {
        super();
        outer = radio;
        item = audioItem;        
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopInfoRequest();
        outer.infoName = item.title;
        // A null result still completes the flow: artist, title and album become empty strings, so
        // the dialog shows only the item's name and url.
        if (trackInfo != null)
        {
            outer.infoArtist = trackInfo.artist;
            outer.infoTitle = trackInfo.title;
            outer.infoAlbum = trackInfo.album;
        } else
        {
            outer.infoArtist = "";
            outer.infoTitle = "";
            outer.infoAlbum = "";
        }
        outer.infoComment = "";
        outer.infoUrl = item.url;
        outer.applyTrackInfo();
        outer.infoReady = true;
        outer.updateControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
