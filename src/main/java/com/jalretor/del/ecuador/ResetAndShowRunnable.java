/*
 * Runnable that ends a pending track-info request for one item, then shows the track-info dialog
 * with only the item's title and url, clearing artist, title, album and comment.
 */
package com.jalretor.del.ecuador;

final class ResetAndShowRunnable implements Runnable {
    final ShoutcastRadio outer;
    final AudioItem item;
    
    ResetAndShowRunnable(ShoutcastRadio radio, AudioItem audioItem)
    {
        super();
        outer = radio;
        item = audioItem;        
    }

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopInfoRequest();
        // Unlike MetadataCallback, this refreshes the controls before the info fields change and
        // before infoReady is set.
        outer.updateControls();
        outer.infoName = item.title;
        outer.infoArtist = "";
        outer.infoTitle = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        outer.applyTrackInfo();
        outer.infoReady = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
