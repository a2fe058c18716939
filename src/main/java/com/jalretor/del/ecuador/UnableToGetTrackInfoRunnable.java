package com.jalretor.del.ecuador;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3 owner;

    UnableToGetTrackInfoRunnable(Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first, so it does not stay on
        // screen behind the toast.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
