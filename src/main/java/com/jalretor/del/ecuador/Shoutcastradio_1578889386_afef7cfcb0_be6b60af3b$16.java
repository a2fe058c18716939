/*
 * Fills outer's track-info fields for one AudioItem from the callback's TrackInfo and then shows
 * the track-info dialog. The fields are assigned after removeDialog and reset have run.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$16 implements TrackInfoCallback
{
  final Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b outer;
  final AudioItem item;
  Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$16(Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b paramMyPlaylistsUIFragment, AudioItem paramAudioItem)
  { outer = paramMyPlaylistsUIFragment; item = paramAudioItem; }
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    outer.reset();
    outer.trackInfoTitle = item.title;
    
    // A null trackInfo leaves artist, album and genre empty; title and URL always come from the
    // item.
    if (trackInfo != null)
    {
      outer.trackInfoArtist = trackInfo.artist;
      outer.trackInfoAlbum = trackInfo.album;
      outer.trackInfoGenre = trackInfo.genre;
    }
    else
    {
      outer.trackInfoArtist = "";
      outer.trackInfoAlbum = "";
      outer.trackInfoGenre = "";
    }
    
    outer.trackInfoComment = "";
    outer.trackInfoUrl = item.url;
    
    outer.setCurrentPlaylist();
    // trackInfoReady is set before updateUI and showDialog run, so both see the completed fields.
    outer.trackInfoReady = true;
    outer.updateUI();
    outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
