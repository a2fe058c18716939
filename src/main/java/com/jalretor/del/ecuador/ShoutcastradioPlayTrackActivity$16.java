package com.jalretor.del.ecuador;

final class ShoutcastradioPlayTrackActivity$16 implements TrackInfoCallback { final ShoutcastradioPlayTrackActivity this$0; final AudioItem val$audioItem;
  
  ShoutcastradioPlayTrackActivity$16(ShoutcastradioPlayTrackActivity activity, AudioItem audioItem) { this.this$0 = activity;
    this.val$audioItem = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is removed first so it is gone before dialog 2 is shown.
    this.this$0.removeDialog(3);
    this.this$0.stopTrackInfoLookup();
    
    this.this$0.trackInfoName = this.val$audioItem.title;
    
    if (trackInfo != null) {
      this.this$0.trackInfoArtist = trackInfo.artist;
      this.this$0.trackInfoTitle = trackInfo.title;
      this.this$0.trackInfoAlbum = trackInfo.album;
    }
    else {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoTitle = "";
      this.this$0.trackInfoAlbum = "";
    }
    
    this.this$0.trackInfoComment = "";
    this.this$0.trackInfoUrl = this.val$audioItem.url;
    
    this.this$0.applyTrackInfo();
    
    // Set before dialog 2 is shown, which reads the fields filled above.
    this.this$0.trackInfoReady = true;
    
    this.this$0.refreshControls();
    this.this$0.showDialog(2);
  }
}
