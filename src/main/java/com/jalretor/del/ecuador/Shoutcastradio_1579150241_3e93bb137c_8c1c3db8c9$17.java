package com.jalretor.del.ecuador;

final class Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$17
  implements Runnable
{
  final Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 activity;
  final AudioItem item;

  Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$17(Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 paramShoutcastradio, AudioItem paramAudioItem)
  {
    activity = paramShoutcastradio;
    item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    // Fallback with no track info. refreshControls runs here before the fields are filled and before
    // showTrackInfo is set, unlike the callback in $16.
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    activity.refreshControls();
    activity.itemTitle = item.title;
    // Blank strings rather than nulls, matching the null-info path in $16.
    activity.trackArtist = "";
    activity.trackTitle = "";
    activity.trackAlbum = "";
    activity.trackComment = "";
    activity.itemDescription = item.description;
    activity.applyTrackInfo();
    activity.showTrackInfo = true;
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
