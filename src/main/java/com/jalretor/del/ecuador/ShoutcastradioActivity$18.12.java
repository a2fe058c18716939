/*
 * Ends a track-info lookup as failed by closing the progress dialog and showing a long toast.
 * Unlike the other lookup endings, it neither stops the lookup nor fills the info fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
    final ShoutcastradioActivity host;

    ShoutcastradioActivity$18(ShoutcastradioActivity activity) {
        this.host = activity;
    }

    @Override
    public final void run() {
        this.host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is closed first.
        Toast.makeText(this.host, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
