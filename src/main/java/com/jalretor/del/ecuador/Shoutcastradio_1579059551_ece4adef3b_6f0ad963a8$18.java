package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$18 implements Runnable {
    final Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8 activity;

    Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$18(Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first so the toast is not hidden
        // behind it.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
