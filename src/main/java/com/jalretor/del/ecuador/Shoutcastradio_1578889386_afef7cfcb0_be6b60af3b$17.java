/*
 * Shows track info built from the AudioItem alone, leaving artist, album, genre and comment empty,
 * after removing the progress dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$17 implements Runnable
{
  final Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b outer;
  final AudioItem item;
  Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$17(Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b paramMyPlaylistsUIFragment, AudioItem paramAudioItem)
  { outer = paramMyPlaylistsUIFragment; item = paramAudioItem; }
  @Override
  public final void run()
  {
    outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    outer.reset();
    // updateUI runs here, before the fields are filled and trackInfoReady is set, and is not
    // called again afterwards.
    outer.updateUI();
    
    outer.trackInfoTitle = item.title;
    outer.trackInfoArtist = "";
    outer.trackInfoAlbum = "";
    outer.trackInfoGenre = "";
    outer.trackInfoComment = "";
    outer.trackInfoUrl = item.url;
    
    outer.setCurrentPlaylist();
    outer.trackInfoReady = true;
    outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
