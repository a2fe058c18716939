/*
 * Runs when track info cannot be fetched. It closes the progress dialog and shows a long toast,
 * leaving the info fields and the ready flag untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable
{
    final ShoutcastradioActivity owner;
    
    ShoutcastradioActivity$18(final ShoutcastradioActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
