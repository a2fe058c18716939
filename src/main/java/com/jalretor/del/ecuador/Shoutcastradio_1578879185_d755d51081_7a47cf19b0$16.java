package com.jalretor.del.ecuador;

/**
 * Fills the track info fields for one audio item once its lookup returns, then shows the info
 * dialog.
 */
final class Shoutcastradio_1578879185_d755d51081_7a47cf19b0$16 implements TrackInfoCallback
{
  final com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 this$0;
  final AudioItem val$audioItem;
  
  Shoutcastradio_1578879185_d755d51081_7a47cf19b0$16(com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 this$0, AudioItem audioItem)
  {
    this.this$0 = this$0;
    this.val$audioItem = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.this$0.removeDialog(3);
    this.this$0.stopTrackInfoLookup();
    this.this$0.infoTitle = this.val$audioItem.title;
    // A null result clears artist, album and year to empty strings rather than keeping the
    // previous track's values.
    if (trackInfo != null) {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoYear = trackInfo.year;
    } else {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoYear = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.val$audioItem.description;
    this.this$0.applyTrackInfo();
    // Set before showDialog so that the flag is already true when the dialog is shown.
    this.this$0.trackInfoShown = true;
    this.this$0.refreshControls();
    this.this$0.showDialog(2);
  }
}
