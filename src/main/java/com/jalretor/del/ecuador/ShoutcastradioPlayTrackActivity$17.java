package com.jalretor.del.ecuador;

final class ShoutcastradioPlayTrackActivity$17 implements Runnable { final ShoutcastradioPlayTrackActivity this$0; final AudioItem val$audioItem;
  
  ShoutcastradioPlayTrackActivity$17(ShoutcastradioPlayTrackActivity activity, AudioItem audioItem) { this.this$0 = activity;
    
    this.val$audioItem = audioItem; }
  
  @Override
  public final void run() {
    // Fallback path with no track info: the name and url come from the AudioItem and the other
    // fields are emptied.
    this.this$0.removeDialog(3);
    
    this.this$0.stopTrackInfoLookup();
    this.this$0.refreshControls();
    
    this.this$0.trackInfoName = this.val$audioItem.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoTitle = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoComment = "";
    this.this$0.trackInfoUrl = this.val$audioItem.url;
    
    this.this$0.applyTrackInfo();
    // Marked ready even though only the name and url are known.
    this.this$0.trackInfoReady = true;
    this.this$0.showDialog(2);
  }
}
