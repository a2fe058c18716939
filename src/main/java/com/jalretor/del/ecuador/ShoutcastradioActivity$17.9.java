package com.jalretor.del.ecuador;

/**
 * Shows the info dialog using only the item's own title and URL, with album, artist, genre and
 * comment left blank.
 */
final class ShoutcastradioActivity$17
  implements Runnable
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  ShoutcastradioActivity$17(ShoutcastradioActivity paramShoutcastradioActivity, AudioItem paramAudioItem)
  {
    this.activity = paramShoutcastradioActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    ShoutcastradioActivity.access$5200(this.activity);
    ShoutcastradioActivity.access$5400(this.activity);
    this.activity.trackTitle = this.item.title;
    this.activity.trackAlbum = "";
    this.activity.trackArtist = "";
    this.activity.trackGenre = "";
    this.activity.trackComment = "";
    this.activity.trackUrl = this.item.url;
    ShoutcastradioActivity.access$5000(this.activity);
    this.activity.trackInfoDialogShown = true;
    this.activity.showDialog(2);
  }
}
