package com.jalretor.del.ecuador;

/**
 * Shows track info for an item from its own title and description only, with every looked-up field
 * left empty.
 */
final class Shoutcastradio_1578879185_d755d51081_7a47cf19b0$17 implements Runnable
{
  final com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 this$0;
  final AudioItem val$audioItem;
  
  Shoutcastradio_1578879185_d755d51081_7a47cf19b0$17(com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 this$0, AudioItem audioItem)
  {
    this.this$0 = this$0;
    this.val$audioItem = audioItem;
  }
  
  @Override
  public final void run() {
    // The dialog with id 3 is removed before the info fields are filled. The info dialog then
    // opens with id 2.
    this.this$0.removeDialog(3);
    this.this$0.stopTrackInfoLookup();
    this.this$0.refreshControls();
    this.this$0.infoTitle = this.val$audioItem.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoYear = "";
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.val$audioItem.description;
    this.this$0.applyTrackInfo();
    this.this$0.trackInfoShown = true;
    this.this$0.showDialog(2);
  }
}
