package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16
  implements TrackInfoCallback
{
  final ShoutcastradioActivity this$0;
  final AudioItem val$a;

  ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$a = item;
  }

  /**
   * Fills the track info fields for val$a, then marks them loaded and opens dialog 2 after
   * removing dialog 3.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.trackInfoTitle = val$a.title;
    if (trackInfo != null)
    {
      this$0.trackInfoArtist = trackInfo.artist;
      this$0.trackInfoAlbum = trackInfo.album;
      this$0.trackInfoGenre = trackInfo.genre;
    }
    else
    {
      // A null trackInfo still shows the dialog, with empty artist, album and genre.
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoGenre = "";
    }
    this$0.trackInfoComment = "";
    this$0.trackInfoUrl = val$a.url;
    this$0.applyTrackInfo();
    this$0.trackInfoLoaded = true;
    this$0.refreshControls();
    this$0.showDialog(2);
  }
}
