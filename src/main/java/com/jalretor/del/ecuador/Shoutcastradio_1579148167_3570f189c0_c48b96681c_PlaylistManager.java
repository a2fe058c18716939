package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread. The status
 * is mirrored into SharedPreferences, so the static getStatus and is* helpers can read it from any
 * component without a service instance.
 */
public class Shoutcastradio_1579148167_3570f189c0_c48b96681c_PlaylistManager extends IntentService
{

    /**
     * Static so the loaded playlist outlives this service instance, which IntentService stops once
     * its queue is empty. The next instance starts from it for EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * These are volatile because onStartCommand and onDestroy write them on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistFileLoader;
    private volatile PlaylistStatus status;

    public Shoutcastradio_1579148167_3570f189c0_c48b96681c_PlaylistManager()
    {
        super("Shoutcastradio_1579148167_3570f189c0_c48b96681c_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Sets the maximum age to 0, which turns off the age check in loadPlaylist, so loads started
     * here never end as STALE.
     */
    static Intent createLoadIntent(Context context, String s)
    {
        Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1579148167_3570f189c0_c48b96681c_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", s);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale or missing, on an I/O error, or when the loader reports
     * cancelled or failed. A cancel sets no status here, so the caller checks the cancel flags
     * afterwards; a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String s, long l)
    {
        playlistFileLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if(playlistFileLoader != null)
        {
            PlaylistStatus playliststatus;
            try
            {
                long l1 = System.currentTimeMillis();
                playlistFileLoader.load(this, s);
                if(!playlistFileLoader.isCancelled() && !playlistFileLoader.hasFailed())
                {
                    // Age of the file: with now = 90,000,000 and timestamp = 3,600,000 the age is
                    // 86,400,000, exactly one day, which still passes a one-day limit because only
                    // ages above the limit fail.
                    long l2 = l1 - playlistFileLoader.timestamp;
                    // A positive maximum age rejects files that are too old or dated in the future
                    if(l > 0L && (l2 < 0L || l2 > l))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = playlistFileLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else
                if(playlistFileLoader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                playliststatus = PlaylistStatus.NOT_FOUND;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                playliststatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(playliststatus);
        }
        return playlist;
    }

    /**
     * Reads the status stored by setStatus, or UNKNOWN if nothing was stored. A stored string that
     * is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager", 0);
        if(sharedpreferences != null && sharedpreferences.contains("STATUS"))
            playliststatus = PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playliststatus;
    }

    public static String getPrefix()
    {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips writing and ends as ERROR_SAVING with an
     * error broadcast. A successful write ends as SAVED with a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String s)
    {
        if(playlist != null && s != null && !"".equals(s))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistFileLoader = new Playlist.PlaylistLoader(playlist);
            if(playlistFileLoader == null)
                return;
            try
            {
                playlistFileLoader.save(this, s);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(s);
                return;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(s, null);
    }

    /**
     * Keeps the field and the stored preference in step. commit() writes synchronously, so
     * getStatus sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        saveStatus("STATUS", playliststatus);
    }

    private void broadcastPlaylistSaved(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", s);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String s, PlaylistStatus playliststatus)
    {
        SharedPreferences sharedpreferences = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager", 0);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString(s, playliststatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Either argument may be null and is then left out of the intent. The current status is always
     * included so receivers can tell which operation failed.
     */
    private void broadcastError(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if(s != null)
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", s);
        if(s1 != null)
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", s1);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is saving is left to finish so the file is not cut short; only loads are
        // cancelled here.
        if(status != PlaylistStatus.SAVING && playlistFileLoader != null && (playlistFileLoader.isRunning() || playlistFileLoader.isPending()))
            playlistFileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            String s = intent.getAction();
            if("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.LOAD".equals(s))
            {
                setStatus(PlaylistStatus.LOADING);
                String s1 = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // defaults to one day
                long l = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                // Without a filename the request ends as ERROR_LOADING. The one-day default above
                // applies only when the extra is absent, because createLoadIntent always sends 0.
                if(s1 != null && !"".equals(s1))
                {
                    Playlist playlist = loadPlaylist(s1, l);
                    // Checked before the null test so a cancelled load reports CANCELLED_LOADING
                    // rather than PLAYLIST_NOT_LOADED.
                    if(cancelled || playlistFileLoader != null && playlistFileLoader.isCancelled() || playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(s1, null);
                        return;
                    }
                    if(playlist == null)
                    {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent2.addCategory("android.intent.category.DEFAULT");
                        // Carries the status left by loadPlaylist, for example STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing loaded.
                        intent2.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
                        intent2.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", s1);
                        broadcastManager.sendBroadcast(intent2);
                    } else
                    if(playlist != null)
                    {
                        Intent intent1 = new Intent();
                        intent1.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent1.addCategory("android.intent.category.DEFAULT");
                        // currentPlaylist changes only on a successful load; a failed load keeps
                        // the previous playlist.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        intent1.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", s1);
                        intent1.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(intent1);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(s1, null);
                }
            } else
            if("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.EXPAND".equals(s))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist1 = currentPlaylist;
                // EXPAND works on currentPlaylist; with none loaded it ends as ERROR_EXPANDING and
                // broadcasts no id.
                if(playlist1 != null)
                {
                    String s6 = playlist1.id;
                    // A missing extra defaults to 0, which is never a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException for that array.
                    int i = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    int j = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int k = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int l1 = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String s7 = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    boolean flag = false;
                    // "".equals(null) is false, so a null filename still requests a save, and
                    // savePlaylist then reports ERROR_SAVING.
                    if(!"".equals(s7))
                    {
                        boolean flag2 = intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        flag = false;
                        if(flag2)
                            flag = true;
                    }
                    Playlist playlist2;
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist1.id);
                        playlist2 = null;
                        return;
                    } else
                    if(playlist1 != null)
                    {
                        Resources resources3 = getResources();
                        if(resources3 != null)
                        {
                            playlistExpander = new Playlist.PlaylistExpander(playlist1.id, playlist1.title);
                            if(playlistExpander != null)
                            {
                                String as[] = resources3.getStringArray(i);
                                String as1[] = resources3.getStringArray(j);
                                String as2[] = resources3.getStringArray(k);
                                String as3[] = resources3.getStringArray(l1);
                                playlistExpander.description = playlist1.description;
                                playlistExpander.author = playlist1.author;
                                playlistExpander.genre = playlist1.genre;
                                playlistExpander.imageUrl = playlist1.imageUrl;
                                playlist2 = playlistExpander.addTracks(as, as1, as2, as3).build();
                            } else
                            {
                                playlist2 = null;
                            }
                        } else
                        {
                            playlist2 = null;
                        }
                    } else
                    {
                        playlist2 = null;
                    }
                    // Checked on the expander itself because onStartCommand may cancel it while
                    // build() runs.
                    if(playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, s6);
                    } else
                    if(playlist2 != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist2);
                        if(playlist2 != null)
                        {
                            Intent intent3 = new Intent();
                            intent3.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent3.addCategory("android.intent.category.DEFAULT");
                            // Replaced before the broadcast so a receiver calling
                            // getCurrentPlaylist gets the expanded playlist.
                            currentPlaylist = playlist2;
                            intent3.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist2.id);
                            broadcastManager.sendBroadcast(intent3);
                        }
                        // The save runs after EXPANDED is broadcast, so the status moves on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if(flag)
                            savePlaylist(playlist2, s7);
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, s6);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else
            if("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.SAVE".equals(s))
            {
                // Saves whatever currentPlaylist holds; if it is null the request ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            } else
            if("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.CANCEL".equals(s));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // CANCEL is acted on here, on the main thread, because onHandleIntent would see it only
        // after the running request. The intent is still passed to super, so it is queued as well.
        if(intent != null && "com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if(playlistFileLoader != null)
                playlistFileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(playlistExpander != null)
                playlistExpander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, i, j);
    }
}
