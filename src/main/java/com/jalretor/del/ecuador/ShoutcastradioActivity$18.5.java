package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Removes the 'getting info' dialog and just displays a toast.
 */
final class ShoutcastradioActivity$18 implements Runnable {

    ShoutcastradioActivity$18(
            ShoutcastradioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 3 is the 'getting info' dialog
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // No dialog state is touched; only a long toast is shown.
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

    final ShoutcastradioActivity activity;
}
