package com.jalretor.del.ecuador;

/**
 * Same fill as when track info arrives, but artist, title and album are always empty.
 */
final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$17(final ShoutcastradioActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        // access$5400 runs here before the fields are set; in the callback variant it runs after.
        this.this$0.removeDialog(3);
        ShoutcastradioActivity.access$5200(this.this$0);
        ShoutcastradioActivity.access$5400(this.this$0);
        this.this$0.infoName = this.val$item.name;
        this.this$0.infoArtist = "";
        this.this$0.infoTitle = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        ShoutcastradioActivity.access$5000(this.this$0);
        this.this$0.infoAvailable = true;
        this.this$0.showDialog(2);
    }
}
