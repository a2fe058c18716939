package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Runs when track info cannot be obtained.
 */
final class PlayerActivity$18 implements Runnable
{
    final /* synthetic */ PlayerActivity this$0;
    
    PlayerActivity$18(final PlayerActivity this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Dialog 3 was removed above, then the message shows for duration 1, Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
