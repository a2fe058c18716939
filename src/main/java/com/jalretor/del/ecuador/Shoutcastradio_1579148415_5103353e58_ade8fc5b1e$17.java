package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$17 implements Runnable {
       final Shoutcastradio_1579148415_5103353e58_ade8fc5b1e activity;
       final AudioItem item;

       Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$17(Shoutcastradio_1579148415_5103353e58_ade8fc5b1e activity, AudioItem item) {
           this.activity = activity;
           this.item = item;
       }

       @Override
       public final void run() {
           // Used when no track info is available. Title and url come from the item, and every
           // other field is emptied.
           this.activity.removeDialog(3);
           Shoutcastradio_1579148415_5103353e58_ade8fc5b1e.access$5200(this.activity);
           // Here access$5400 runs before the track fields are set, unlike the TrackInfoCallback
           // path.
           Shoutcastradio_1579148415_5103353e58_ade8fc5b1e.access$5400(this.activity);
           this.activity.trackTitle = this.item.title;
           this.activity.trackArtist = "";
           this.activity.trackAlbum = "";
           this.activity.trackGenre = "";
           this.activity.trackComment = "";
           this.activity.trackUrl = this.item.url;
           Shoutcastradio_1579148415_5103353e58_ade8fc5b1e.access$5000(this.activity);
           this.activity.trackInfoAvailable = true;
           this.activity.showDialog(2);
       }
   }
