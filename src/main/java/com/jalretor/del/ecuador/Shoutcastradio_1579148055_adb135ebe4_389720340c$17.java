package com.jalretor.del.ecuador;

/**
 * Fallback that opens the same dialog with only the item's title and description filled in.
 */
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
    this.activity.removeDialog(3);
    Shoutcastradio_1579148055_adb135ebe4_389720340c.access$5200(this.activity);
    Shoutcastradio_1579148055_adb135ebe4_389720340c.access$5400(this.activity);
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoComment = "";
    this.activity.trackInfoNotes = "";
    this.activity.trackInfoDescription = this.item.description;
    Shoutcastradio_1579148055_adb135ebe4_389720340c.access$5000(this.activity);
    // Same order as the track-info callback: fields first, then ready, then showDialog.
    this.activity.trackInfoReady = true;
    this.activity.showDialog(2);
  }
}
