/*
 * Closes the track-info progress dialog and shows a long toast saying no track info could be
 * fetched; the lookup and track-info fields are left untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$18
    implements Runnable
{

    final Shoutcastradio_1578888993_b31d3966bf_86e63c7c15 outer;

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$18(Shoutcastradio_1578888993_b31d3966bf_86e63c7c15 activity)
    {
        outer = activity;
    }
}
