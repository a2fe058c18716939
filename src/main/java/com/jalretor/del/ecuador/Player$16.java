/*
 * Closes the getting-track-info dialog, resets the player's dialog fields and refills them from
 * the bound item and the fetched track info, then marks the info ready and shows the track-info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Player$16 implements com.jalretor.del.ecuador.TrackInfoCallback {
    final Player owner;
    final AudioItem item;

    Player$16(Player player, AudioItem audioitem) {
        owner = player;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Player.clearTrackInfo(owner);
        owner.dialogItemName = item.title;
        // A null result still shows the dialog, with artist, title and album set to empty strings
        // rather than null.
        if (trackinfo != null) {
            owner.dialogArtist = trackinfo.artist;
            owner.dialogTitle = trackinfo.title;
            owner.dialogAlbum = trackinfo.album;
        } else {
            owner.dialogArtist = "";
            owner.dialogTitle = "";
            owner.dialogAlbum = "";
        }
        owner.dialogDetails = "";
        owner.dialogItemDescription = item.description;
        Player.updateTrackInfo(owner);
        owner.trackInfoReady = true;
        Player.prepareTrackInfoDialog(owner);
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
