package com.jalretor.del.ecuador;

/**
 * Fills the activity's track fields for the captured item, then shows dialog 2.
 */
final class TrackInfoLoadedCallback implements TrackInfoCallback
{
  final ShoutcastradioPlayerActivity this$0;
  final AudioItem val$a;

  TrackInfoLoadedCallback(ShoutcastradioPlayerActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$a = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.trackTitle = val$a.title;
    // Null info sets artist, album and genre to empty strings, so values from an earlier track are
    // not shown.
    if (trackInfo != null)
    {
      this$0.trackArtist = trackInfo.artist;
      this$0.trackAlbum = trackInfo.album;
      this$0.trackGenre = trackInfo.genre;
    }
    else
    {
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
      this$0.trackGenre = "";
    }
    this$0.trackComment = "";
    this$0.trackDescription = val$a.description;
    this$0.applyTrackInfo();
    this$0.showTrackInfo = true;
    this$0.refreshControls();
    this$0.showDialog(2);
  }
}
