/*
 * Runnable that ends a track info lookup for one audio item with no track data. It closes the
 * progress dialog, stops the lookup and keeps only the item's name and URL, blanking artist,
 * title, album and genre. It then applies those fields, marks info as loaded and shows the track
 * info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17
  implements Runnable
{
  final ShoutcastradioActivity outer;
  final AudioItem item;

  ShoutcastradioActivity$17(ShoutcastradioActivity paramShoutcastradioActivity, AudioItem paramAudioItem)
  {
    this.outer = paramShoutcastradioActivity;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    // Same result as the $16 callback with null info, except that refreshControls runs before
    // infoLoaded is set.
    this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.outer.stopTrackInfoLookup();
    this.outer.refreshControls();
    this.outer.itemName = this.item.name;
    this.outer.artist = "";
    this.outer.title = "";
    this.outer.album = "";
    this.outer.itemGenre = "";
    this.outer.itemUrl = this.item.url;
    this.outer.applyTrackInfo();
    this.outer.infoLoaded = true;
    this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
