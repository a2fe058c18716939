package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17
  implements Runnable
{
  final ShoutcastradioActivity this$0;
  final AudioItem val$a;

  ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$a = item;
  }

  /**
   * Shows dialog 2 with only val$a's title and url. Artist, album, genre and comment stay empty.
   */
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.refreshControls();
    this$0.trackInfoTitle = val$a.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoGenre = "";
    this$0.trackInfoComment = "";
    this$0.trackInfoUrl = val$a.url;
    this$0.applyTrackInfo();
    this$0.trackInfoLoaded = true;
    this$0.showDialog(2);
  }
}
