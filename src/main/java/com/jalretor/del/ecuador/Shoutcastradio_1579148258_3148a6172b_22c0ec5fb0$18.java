package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$18
    implements Runnable
{

    final Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 this$0;

    Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$18(Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 activity)
    {
        this$0 = activity;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
