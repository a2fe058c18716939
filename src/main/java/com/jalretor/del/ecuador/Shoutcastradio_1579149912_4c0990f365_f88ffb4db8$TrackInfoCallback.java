/*
 * Fills the station activity's track info fields once a lookup answers, then shows the track info
 * dialog. The title and link always come from the audio item. Artist, song and album come from the
 * reported info, or become empty strings when it is null. The lookup dialog is removed and the
 * lookup stopped first, and trackInfoReady is set before refreshControls runs, so the refresh sees
 * the finished data.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$TrackInfoCallback
  implements TrackInfoCallback
{
  final Shoutcastradio_1579149912_4c0990f365_f88ffb4db8 activity;
  final AudioItem audioItem;
  
  Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$TrackInfoCallback(Shoutcastradio_1579149912_4c0990f365_f88ffb4db8 paramRadios, AudioItem paramAudioItem)
  {
    this.activity = paramRadios;
    this.audioItem = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();
    this.activity.infoTitle = this.audioItem.title;
    if (paramTrackInfo != null)
    {
      this.activity.infoArtist = paramTrackInfo.artist;
      this.activity.infoSong = paramTrackInfo.title;
      this.activity.infoAlbum = paramTrackInfo.album;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoSong = "";
      this.activity.infoAlbum = "";
    }
    this.activity.infoComment = "";
    this.activity.infoLink = this.audioItem.url;
    this.activity.applyTrackInfo();
    this.activity.trackInfoReady = true;
    this.activity.refreshControls();
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
