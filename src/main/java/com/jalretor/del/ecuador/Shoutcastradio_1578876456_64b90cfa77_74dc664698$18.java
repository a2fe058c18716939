/*
 * Handles a failed lookup: it closes the progress dialog and shows a long toast, without stopping
 * the lookup or opening the info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578876456_64b90cfa77_74dc664698$18
        implements
        Runnable {
    final Shoutcastradio_1578876456_64b90cfa77_74dc664698 owner;

    Shoutcastradio_1578876456_64b90cfa77_74dc664698$18(Shoutcastradio_1578876456_64b90cfa77_74dc664698 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();

    }

}
