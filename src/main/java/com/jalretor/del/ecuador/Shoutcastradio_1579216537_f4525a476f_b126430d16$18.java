package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579216537_f4525a476f_b126430d16$18
    implements Runnable
{
    final Shoutcastradio_1579216537_f4525a476f_b126430d16 owner;

    Shoutcastradio_1579216537_f4525a476f_b126430d16$18(Shoutcastradio_1579216537_f4525a476f_b126430d16 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first. Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
