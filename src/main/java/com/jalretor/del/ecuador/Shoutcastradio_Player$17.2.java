package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$17 implements Runnable {
  final AudioItem item;
  final Shoutcastradio_Player owner;

  Shoutcastradio_Player$17(Shoutcastradio_Player owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
    owner.removeDialog(3);
    Shoutcastradio_Player.access$5200(owner);
    Shoutcastradio_Player.access$5400(owner);
    owner.infoTitle = item.title;
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoGenre = "";
    owner.infoComment = "";
    owner.infoUrl = item.url;
    Shoutcastradio_Player.access$5000(owner);
    owner.trackInfoReady = true;
    owner.showDialog(2);
  }
}
