package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$18 implements Runnable {
    
    final Shoutcastradio_1578886224_c7d22ab0da_eda19361ba this$0;
    
    Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$18(Shoutcastradio_1578886224_c7d22ab0da_eda19361ba this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

}
