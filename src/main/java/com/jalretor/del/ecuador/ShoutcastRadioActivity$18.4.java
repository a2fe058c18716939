/*
 * Runnable that closes the track-info progress dialog and shows a long toast saying track info
 * could not be fetched, without touching the info fields or opening the info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastRadioActivity$18 implements Runnable {
    final ShoutcastRadioActivity activity;

    ShoutcastRadioActivity$18(ShoutcastRadioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
