package com.jalretor.del.ecuador;

final class ApplyItemRunnable implements Runnable
{
  final ShoutcastradioPlayerActivity this$0;
  final AudioItem val$a;

  ApplyItemRunnable(ShoutcastradioPlayerActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$a = item;
  }

  /**
   * Shows dialog 2 with only the item's title and description. Other fields are cleared so that
   * earlier values do not appear.
   */
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.refreshControls();
    this$0.trackTitle = val$a.title;
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackGenre = "";
    this$0.trackComment = "";
    this$0.trackDescription = val$a.description;
    this$0.applyTrackInfo();
    this$0.showTrackInfo = true;
    this$0.showDialog(2);
  }
}
