package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the audio cache saved in the app's file FILENAME and registers it with
 * AudioCacheService.putCache under that name. Answers LOADED, FILE_NOT_FOUND or ERROR with FILENAME
 * and the request's MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
    private static final String BROADCAST = "com.jalretor.del.ecuador.AudioCacheLoader.broadcast.";
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.extra.FILENAME";
    private static final String EXTRA_MERGE_AND_DELETE = "com.jalretor.del.ecuador.extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String result = "LOADED";
        try {
            AudioCacheMap cache = read(this, filename);
            if (cache != null)
                AudioCacheService.putCache(filename, cache);
            else
                result = "FILE_NOT_FOUND";
        } catch (IOException | JSONException e) {
            result = "ERROR";
        }
        Intent broadcast = new Intent(BROADCAST + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcast.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    // Returns the cache saved in the app's file of that name, or null if there is no such file
    static AudioCacheMap read(Context context, String filename) throws IOException, JSONException {
        if ((filename == null) || (filename.length() == 0) || !context.getFileStreamPath(filename).exists())
            return null;
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) >= 0)
                out.write(buffer, 0, count);
            return AudioCacheMap.fromJson(new JSONObject(out.toString("UTF-8")));
        } finally {
            in.close();
        }
    }
}
