package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the audio cache that AudioCacheService.getCache holds under FILENAME to the app's file of
 * that name. Answers SAVED or ERROR with FILENAME. Started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {
    private static final String BROADCAST = "com.jalretor.del.ecuador.AudioCacheSaver.broadcast.";
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.extra.FILENAME";

    // Id of this service's foreground notification
    private static final int NOTIFICATION_ID = 1;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService, it must go to the foreground; the channel is
        // AudioCacheService's
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "audio_cache")
                .setContentTitle(getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        String result = "ERROR";
        if (cache != null) {
            try {
                write(this, filename, cache);
                result = "SAVED";
            } catch (IOException | JSONException e) {
            }
        }
        Intent broadcast = new Intent(BROADCAST + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    // Writes the cache to the app's file of that name, in the form AudioCacheLoader reads
    static void write(Context context, String filename, AudioCacheMap cache) throws IOException, JSONException {
        byte[] data = cache.toJson().toString().getBytes("UTF-8");
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
