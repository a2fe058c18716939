/*
 * Dismisses the track-info progress dialog and shows a long toast saying track info could not be
 * fetched; unlike the other handlers it neither stops the lookup nor touches the info fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578976552_876e8c0d7e_043907d797$18
    implements Runnable
{

    final Shoutcastradio_1578976552_876e8c0d7e_043907d797 outer;

    Shoutcastradio_1578976552_876e8c0d7e_043907d797$18(Shoutcastradio_1578976552_876e8c0d7e_043907d797 shoutcastradio_1578976552_876e8c0d7e_043907d797)
    {
        super();
        outer = shoutcastradio_1578976552_876e8c0d7e_043907d797;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
