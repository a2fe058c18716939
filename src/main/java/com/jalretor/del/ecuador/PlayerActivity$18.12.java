package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Failure path: drops dialog 3 and shows a toast. The info fields and trackInfoShown are left as
 * they were.
 */
final class PlayerActivity$18 implements Runnable
{
    final PlayerActivity this$0;
    
    PlayerActivity$18(final PlayerActivity this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
