package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable
{
    ShoutcastradioActivity$17(final ShoutcastradioActivity owner, final AudioItem item) {
        this.owner=owner;
        this.item=item;
    }
    
    @Override
	public final void run() {
        // Fills the same fields as when no track info is available. Here access$5400 runs before
        // the fields are set.
        this.owner.removeDialog(3);
        ShoutcastradioActivity.access$5200(this.owner);
        ShoutcastradioActivity.access$5400(this.owner);
        this.owner.infoName = this.item.name;
        this.owner.infoArtist = "";
        this.owner.infoTitle = "";
        this.owner.infoAlbum = "";
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        ShoutcastradioActivity.access$5000(this.owner);
        // infoReady is set before dialog 2 is shown.
        this.owner.infoReady = true;
        this.owner.showDialog(2);
    }
    
    final ShoutcastradioActivity owner;
    final AudioItem item;
}
