/*
 * Runnable that finishes a track-info lookup for one AudioItem with no lookup data. It dismisses
 * the progress dialog, stops the lookup and refreshes controls, then fills trackInfo from the item
 * alone and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayTrackActivity$17 implements Runnable { final ShoutcastradioPlayTrackActivity outer; final AudioItem item;
  
  ShoutcastradioPlayTrackActivity$17(ShoutcastradioPlayTrackActivity activity, AudioItem audioItem) { this.outer = activity;
    
    this.item = audioItem; }
  
  @Override
  public final void run() {
    this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    
    this.outer.stopTrackInfoLookup();
    // Unlike the callback path, controls are refreshed here before trackInfoReady becomes true.
    this.outer.refreshControls();
    
    this.outer.trackInfoName = this.item.title;
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoTitle = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoComment = "";
    this.outer.trackInfoUrl = this.item.url;
    
    this.outer.applyTrackInfo();
    this.outer.trackInfoReady = true;
    this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
  }
}
