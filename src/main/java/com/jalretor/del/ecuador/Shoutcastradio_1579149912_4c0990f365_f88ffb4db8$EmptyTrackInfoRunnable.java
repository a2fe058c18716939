package com.jalretor.del.ecuador;

final class Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$EmptyTrackInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1579149912_4c0990f365_f88ffb4db8 activity;
  final AudioItem audioItem;
  
  Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$EmptyTrackInfoRunnable(Shoutcastradio_1579149912_4c0990f365_f88ffb4db8 paramRadios, AudioItem paramAudioItem)
  {
    this.activity = paramRadios;
    this.audioItem = paramAudioItem;
  }
  
  /**
   * Same result as TrackInfoCallback with null info, except refreshControls runs before the fields are
   * filled instead of after. trackInfoReady is set only once they are.
   */
  @Override
  public final void run()
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.activity.stopTrackInfoLookup();
    this.activity.refreshControls();
    this.activity.infoTitle = this.audioItem.title;
    this.activity.infoArtist = "";
    this.activity.infoSong = "";
    this.activity.infoAlbum = "";
    this.activity.infoComment = "";
    this.activity.infoLink = this.audioItem.url;
    this.activity.applyTrackInfo();
    this.activity.trackInfoReady = true;
    this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
