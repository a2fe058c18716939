package com.jalretor.del.ecuador;

final class ShowTrackInfoTask implements Runnable {

    final AudioPlayer owner;
    final AudioItem item;

    ShowTrackInfoTask(AudioPlayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        AudioPlayer.access$5200(owner);
        AudioPlayer.access$5400(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        AudioPlayer.access$5000(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
