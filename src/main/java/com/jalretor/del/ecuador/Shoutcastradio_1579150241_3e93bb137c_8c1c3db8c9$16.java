/*
 * Fills in the track-info dialog once the lookup finishes. It dismisses the progress dialog, stops
 * the lookup, and copies the item and result fields into the activity. It then refreshes the
 * controls and shows the info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 activity;
  final AudioItem item;

  Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$16(Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 paramShoutcastradio, AudioItem paramAudioItem)
  {
    activity = paramShoutcastradio;
    item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    activity.itemTitle = item.title;
    // A null result blanks artist, title and album, so values from an earlier lookup do not show
    // through.
    if (trackInfo != null)
    {
      activity.trackArtist = trackInfo.artist;
      activity.trackTitle = trackInfo.title;
      activity.trackAlbum = trackInfo.album;
    }
    else
    {
      activity.trackArtist = "";
      activity.trackTitle = "";
      activity.trackAlbum = "";
    }
    activity.trackComment = "";
    activity.itemDescription = item.description;
    activity.applyTrackInfo();
    activity.showTrackInfo = true;
    activity.refreshControls();
    activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
