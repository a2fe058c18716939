/*
 * Runnable that shows the track-info dialog with only the item's title and description, leaving
 * artist, title, album and details empty.
 */
package com.jalretor.del.ecuador;

final class Player$17 implements Runnable {
    final Player owner;
    final AudioItem item;

    Player$17(Player player, AudioItem audioitem) {
        owner = player;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Player.clearTrackInfo(owner);
        // Unlike the TrackInfo callback, this prepares the dialog before its fields are filled and
        // before trackInfoReady is set.
        Player.prepareTrackInfoDialog(owner);
        owner.dialogItemName = item.title;
        owner.dialogArtist = "";
        owner.dialogTitle = "";
        owner.dialogAlbum = "";
        owner.dialogDetails = "";
        owner.dialogItemDescription = item.description;
        Player.updateTrackInfo(owner);
        owner.trackInfoReady = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
