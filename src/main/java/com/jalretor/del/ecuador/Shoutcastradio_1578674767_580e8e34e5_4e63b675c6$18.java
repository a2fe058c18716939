/*
 * Closes the progress dialog and tells the user in a long toast that track info could not be
 * fetched; the info fields and the track-info dialog are left untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$18
        implements Runnable
{
    final Shoutcastradio_1578674767_580e8e34e5_4e63b675c6 outer;

    Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$18
            (Shoutcastradio_1578674767_580e8e34e5_4e63b675c6  shoutcastradio_1578674767_580e8e34e5_4e63b675c6)
    {
        super();
        this.outer = shoutcastradio_1578674767_580e8e34e5_4e63b675c6;
    }

    @Override
    public final void run()
    {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        // outer serves as the Context for the toast.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();

    }
}
