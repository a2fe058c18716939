package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$16 implements TrackInfoCallback {
  final AudioItem item;
  final Shoutcastradio_Player owner;

  Shoutcastradio_Player$16(Shoutcastradio_Player owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    owner.removeDialog(3);
    Shoutcastradio_Player.access$5200(owner);
    owner.infoTitle = item.title;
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
    owner.infoUrl = item.url;
    Shoutcastradio_Player.access$5000(owner);
    // Set before dialog 2 is shown.
    owner.trackInfoReady = true;
    Shoutcastradio_Player.access$5400(owner);
    owner.showDialog(2);
  }
}
