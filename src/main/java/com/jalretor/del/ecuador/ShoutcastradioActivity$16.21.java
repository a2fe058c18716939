/*
 * Finishes a track info lookup for one audio item. It closes the progress dialog and stops the
 * lookup. It then copies the item's name and URL, plus the artist, title and album, into the
 * activity, using empty strings when the info is null. Finally it applies those fields, marks info
 * as loaded, refreshes the controls and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16
  implements TrackInfoCallback
{
  final ShoutcastradioActivity outer;
  final AudioItem item;

  ShoutcastradioActivity$16(ShoutcastradioActivity paramShoutcastradioActivity, AudioItem paramAudioItem)
  {
    this.outer = paramShoutcastradioActivity;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.outer.stopTrackInfoLookup();
    this.outer.itemName = this.item.name;
    if (paramTrackInfo != null)
    {
      this.outer.artist = paramTrackInfo.artist;
      this.outer.title = paramTrackInfo.title;
      this.outer.album = paramTrackInfo.album;
    }
    else
    {
      this.outer.artist = "";
      this.outer.title = "";
      this.outer.album = "";
    }
    // Genre is cleared on both paths, because TrackInfo is never read for it here.
    this.outer.itemGenre = "";
    this.outer.itemUrl = this.item.url;
    this.outer.applyTrackInfo();
    this.outer.infoLoaded = true;
    this.outer.refreshControls();
    this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
