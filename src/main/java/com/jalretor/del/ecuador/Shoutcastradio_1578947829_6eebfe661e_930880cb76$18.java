/*
 * Runnable that closes the "getting track info" dialog and shows a long toast instead; the outer
 * object serves as the Context for the toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578947829_6eebfe661e_930880cb76$18
implements Runnable
{

    final Shoutcastradio_1578947829_6eebfe661e_930880cb76 outer;

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Shoutcastradio_1578947829_6eebfe661e_930880cb76$18(Shoutcastradio_1578947829_6eebfe661e_930880cb76 shoutcastradio_1578947829_6eebfe661e_930880cb76)
    {
        outer = shoutcastradio_1578947829_6eebfe661e_930880cb76;
    }
}
