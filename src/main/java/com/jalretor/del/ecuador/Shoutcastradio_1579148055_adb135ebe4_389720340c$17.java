/*
 * Runnable that shows the track-info dialog using only the item's own data. It closes the progress
 * dialog, stops the lookup, blanks artist, album, comment and notes, and takes the title and
 * description from the item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148055_adb135ebe4_389720340c$17
  implements Runnable
{
  final Shoutcastradio_1579148055_adb135ebe4_389720340c activity;
  final AudioItem item;

  Shoutcastradio_1579148055_adb135ebe4_389720340c$17(Shoutcastradio_1579148055_adb135ebe4_389720340c activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();
    this.activity.refreshControls();
    // These values match the callback's null-result case, so the dialog reads the same whether the
    // lookup returned nothing or this runnable ran.
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoComment = "";
    this.activity.trackInfoNotes = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.applyTrackInfo();
    this.activity.trackInfoReady = true;
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
