/*
 * Handles the result of a track-info lookup for one AudioItem. It closes the progress dialog and
 * stops the lookup, then fills the activity's trackInfo fields from the result or with blanks.
 * Finally it applies them and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayTrackActivity$16 implements TrackInfoCallback { final ShoutcastradioPlayTrackActivity outer; final AudioItem audioItem;
  
  ShoutcastradioPlayTrackActivity$16(ShoutcastradioPlayTrackActivity activity, AudioItem audioItem) { this.outer = activity;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    this.outer.stopTrackInfoLookup();
    
    this.outer.trackInfoName = this.audioItem.title;
    
    // A null result still shows the dialog, with only the item's title and url filled in.
    if (trackInfo != null) {
      this.outer.trackInfoArtist = trackInfo.artist;
      this.outer.trackInfoTitle = trackInfo.title;
      this.outer.trackInfoAlbum = trackInfo.album;
    }
    else {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoTitle = "";
      this.outer.trackInfoAlbum = "";
    }
    
    this.outer.trackInfoComment = "";
    this.outer.trackInfoUrl = this.audioItem.url;
    
    this.outer.applyTrackInfo();
    
    // The flag is set after applyTrackInfo and before refreshControls, so the refresh sees it as
    // true.
    this.outer.trackInfoReady = true;
    
    this.outer.refreshControls();
    this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
