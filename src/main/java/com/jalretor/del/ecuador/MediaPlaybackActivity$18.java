package com.jalretor.del.ecuador;

import android.widget.Toast;

final class MediaPlaybackActivity$18 implements Runnable {
    final MediaPlaybackActivity this$0;

    MediaPlaybackActivity$18(MediaPlaybackActivity activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed and no info dialog is shown.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
