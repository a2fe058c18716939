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
        this.owner.removeDialog(3);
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
        this.owner.showDialog(2);
    }
    
    final ShoutcastradioActivity owner;
    final AudioItem item;
}
