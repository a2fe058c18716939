package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable
{
    private final ShoutcastradioActivity activity;
    
    private final AudioItem item;
    
    ShoutcastradioActivity$17(final ShoutcastradioActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Same result as a null TrackInfo, except access$5400 runs before the fields are filled.
        this.activity.removeDialog(3);
        ShoutcastradioActivity.access$5200(this.activity);
        ShoutcastradioActivity.access$5400(this.activity);
        this.activity.infoTitle = this.item.title;
        // No track info is available here, so only title and description come from the item.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        ShoutcastradioActivity.access$5000(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
