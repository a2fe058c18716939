package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
    final /* synthetic */ ShoutcastradioActivity owner;
    final /* synthetic */ AudioItem item;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        ShoutcastradioActivity.access$5200(this.owner);
        ShoutcastradioActivity.access$5400(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoLocation = this.item.location;
        ShoutcastradioActivity.access$5000(this.owner);
        // Set only after all info fields are written, right before the dialog is shown.
        this.owner.trackInfoReady = true;
        this.owner.showDialog(2);
    }
}
