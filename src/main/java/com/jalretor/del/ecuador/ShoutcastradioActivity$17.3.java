package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable
{
    ShoutcastradioActivity$17(final ShoutcastradioActivity owner, final AudioItem item) {
        this.owner=owner;
        this.item=item;
    }
    
    @Override
	public final void run() {
        // Fills the same fields as when no track info is available. Here refreshControls runs before
        // the fields are set.
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        this.owner.refreshControls();
        this.owner.infoName = this.item.name;
        this.owner.infoArtist = "";
        this.owner.infoTitle = "";
        this.owner.infoAlbum = "";
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        this.owner.applyTrackInfo();
        // infoReady is set before dialog 2 is shown.
        this.owner.infoReady = true;
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
    
    final ShoutcastradioActivity owner;
    final AudioItem item;
}
