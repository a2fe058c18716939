package com.jalretor.del.ecuador;

final class TrackInfoListener implements TrackInfoCallback {

    final AudioPlayer owner;
    final AudioItem item;

    TrackInfoListener(AudioPlayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        AudioPlayer.access$5200(owner);
        owner.infoTitle = item.title;
        // A null result still shows the dialog, with empty artist, album and genre fields.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.description;
        AudioPlayer.access$5000(owner);
        owner.trackInfoShown = true;
        AudioPlayer.access$5400(owner);
        // Every info field is assigned before showDialog(2) is called.
        owner.showDialog(2);
    }
}
