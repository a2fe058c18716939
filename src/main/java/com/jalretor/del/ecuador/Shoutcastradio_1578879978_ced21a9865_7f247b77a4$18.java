package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows a long toast saying track info could not be fetched; it
 * does not stop the lookup or change any info fields.
 */
final class Shoutcastradio_1578879978_ced21a9865_7f247b77a4$18 implements Runnable {
    final Shoutcastradio_1578879978_ced21a9865_7f247b77a4 activity;

    Shoutcastradio_1578879978_ced21a9865_7f247b77a4$18(Shoutcastradio_1578879978_ced21a9865_7f247b77a4 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
