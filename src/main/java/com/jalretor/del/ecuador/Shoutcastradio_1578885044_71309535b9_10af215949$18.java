/*
 * Closes the getting-track-info dialog and shows the unable_to_get_track_info string as a long
 * toast. It neither stops the lookup nor sets trackInfoShown.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578885044_71309535b9_10af215949$18 implements Runnable {
    Shoutcastradio_1578885044_71309535b9_10af215949$18(final Shoutcastradio_1578885044_71309535b9_10af215949 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Shoutcastradio_1578885044_71309535b9_10af215949 outer;
}
