/*
 * Runs when track info cannot be obtained. It removes the in-progress dialog and shows a long
 * toast with the unable_to_get_track_info message, and it leaves the outer object's info fields
 * untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578881387_4c88b4c549_18de501413$18 implements Runnable
{

    final Shoutcastradio_1578881387_4c88b4c549_18de501413 outer;

    Shoutcastradio_1578881387_4c88b4c549_18de501413$18(Shoutcastradio_1578881387_4c88b4c549_18de501413 shoutcastradio_1578881387_4c88b4c549_18de501413)
    {
        outer = shoutcastradio_1578881387_4c88b4c549_18de501413;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
