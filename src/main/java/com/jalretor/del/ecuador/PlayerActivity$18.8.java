package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a message instead of dialog 2.
 */
final class PlayerActivity$18 implements Runnable {

    final PlayerActivity this$0; 

    PlayerActivity$18(PlayerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
