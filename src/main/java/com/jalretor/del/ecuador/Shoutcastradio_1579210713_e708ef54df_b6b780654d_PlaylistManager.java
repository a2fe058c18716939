package com.jalretor.del.ecuador;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles one intent at a time on its worker thread. Status is also written to SharedPreferences,
 * so other components can read it through readStatus without binding to the service.
 */
public class Shoutcastradio_1579210713_e708ef54df_b6b780654d_PlaylistManager extends IntentService {   
	private static final String ACTION_BASE = "com.jalretor.del.ecuador.Shoutcastradio_1579210713_e708ef54df_b6b780654d.PlaylistManager";

	private static final String EXTRA_BASE = "com.jalretor.del.ecuador.PlaylistManager";

	/**
	 *프로그래밍 방식의 재생 목록 로드 작업을 시작하는 {@link Intent} 작업입니다.
	 */
	
	public static final String ACTION_LOAD = ACTION_BASE + ".action.LOAD";
	
	/**
	 * 프로그래밍 방식의 재생 목록 확장 작업을 시작하는 {@link Intent} 작업입니다.
	 */
	
	public static final String ACTION_EXPAND = ACTION_BASE + ".action.EXPAND";
	
		
	/**
	 * 프로그래밍 방식의 재생 목록 저장 작업을 시작하는 {@link Intent} 작업입니다.
	 */
		public static final String ACTION_SAVE = ACTION_BASE + ".action.SAVE";
	
	/**
	 * 프로그래밍 방식의 모든 재생 목록 관리 작업을 취소하는 {@link Intent} 작업입니다.
	 */
	
	public static final String ACTION_CANCEL = ACTION_BASE + ".action.CANCEL";

	/**
	 * 액티비티나 서비스가 로컬 방송으로 재생 목록의 파일 이름/경로를 전달하는 데 사용하는 {@link Intent} extra입니다.
	 */
	
	public static final String EXTRA_FILENAME = EXTRA_BASE + ".extra.FILENAME";
	
	/**
	 * 액티비티나 서비스가 로컬 방송으로 재생 목록의 ID를 전달하는 데 사용하는 {@link Intent} extra입니다.
	 */
	
		public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".extra.PLAYLIST_ID";

	public static final String EXTRA_MAX_AGE = EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";
	
	/**
	 * Used only when a load intent has no EXTRA_MAX_AGE. createLoadIntent always puts 0, which
	 * turns the age check off.
	 */
	public static final long DEFAULT_MAX_AGE = AlarmManager.INTERVAL_DAY;
	
	
	public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".extra.FILES_RES_ID";	
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".extra.TITLES_RES_ID";	
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";	
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING"; 
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE + ".broadcast.PLAYLIST_LOADED";   	
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE + ".broadcast.PLAYLIST_SAVED";
	public static final String EXTRA_STATUS = EXTRA_BASE + ".extra.STATUS";	
	public static final String BROADCAST_ERROR = ACTION_BASE + ".broadcast.ERROR"; //Used to broadcast error information to any interested receiver
	private static final String PREF_KEY_STATUS = "STATUS";

	/**
	 * setStatus writes and readStatus reads this file. Renaming it drops any previously recorded
	 * status, and readStatus then returns UNKNOWN.
	 */
	private static final String PLAYLIST_MANAGER_PREF_FILE_NAME = ACTION_BASE;
	

	   /**
     * 이 앱 안의 Activity/Service 사이에서 공유되는 현재 재생 목록.  
     * 이 필드는 {@link #onHandleIntent(Intent)} 에서 업데이트 됩니다.
     */
    
	private static Playlist currentPlaylist = null;

    /** 현재의 재생 목록 상태 */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
	private LocalBroadcastManager localBroadcastManager;    
	private volatile boolean cancelled;
	
	/** 하나의 PlaylistManager에 단일 PlaylistLoader. */
	private volatile PlaylistLoader playlistStore;

	/** 하나의 PlaylistManager에 단일 PlaylistExpander. */
	private volatile PlaylistExpander playlistBuilder;

	public Shoutcastradio_1579210713_e708ef54df_b6b780654d_PlaylistManager()
	{
		super("Shoutcastradio_1579210713_e708ef54df_b6b780654d_PlaylistManager"); //Worker thread name
	}

	 /**
     * 주어진 이름으로 나이 제한 없이 재생 목록 로드 작업을 시작하는 {@link Intent}를 생성합니다.
     *
     * @param context 인텐트(Intent)를 생성하는 동안 사용할 컨텍스트(Context)
     * @param playlistFilename 로드할 재생 목록 파일의 이름
     * @return 재생 목록 로드 작업을 시작하는 {@link Intent}
     */
    static Intent createLoadIntent(Context context, String playlistFilename)
	{
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579210713_e708ef54df_b6b780654d_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, playlistFilename);
		// A max age of 0 or less means no limit, because loadPlaylist checks age only when maxAge
		// is positive.
		loadIntent.putExtra(EXTRA_MAX_AGE, 0L);
		return loadIntent;
	}

    /**
     * 주어진 이름의 파일로부터 현재의 재생 목록을 읽어 들이려고 시도합니다.
     * @param playlistFilename
     * 		로드할 재생 목록 파일 이름.
     * @param maxAge
     * 		재생 목록 파일이 사용되기 위한 밀리초 단위의 최대 '나이'입니다. 0 이하이면 제한이 없습니다.
     * @return 재생목록, 만약 로드 오류가 발생한다면 null
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAge)
	{
		Playlist result = null;
		playlistStore = new PlaylistLoader();
		if (null == playlistStore) return null;

		try
		{
			// The time is taken before loading, so time spent reading the file does not add to the
			// playlist's age.
			long now = System.currentTimeMillis();
			playlistStore.load(this, playlistFilename);

			if (!playlistStore.isCancelled() && !playlistStore.hasFailed())
			{
				long age = now - playlistStore.timestamp;
				// Example: maxAge 86,400,000 (one day) and a file stamped 90,000,000 ms before now
				// is STALE, and the result stays null. A timestamp in the future gives a negative
				// age and is also STALE.
				if (0 < maxAge && (0 > age || age > maxAge))
				{
					setStatus(PlaylistStatus.STALE);
				}
				else
				{
					result = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
			else if (playlistStore.hasFailed())
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		catch (FileNotFoundException e)
		{
			// No broadcast is sent here; onHandleIntent sends NOT_LOADED carrying this status.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		// Null when the file is stale, missing, unreadable, or the loader reports failure or
		// cancellation.
		return result;
	}

    /**
     * Reads the current status of the PlaylistManager
     *
     * @param context the context to use in order to get access to the SharedPreferences
     * @return the {@link PlaylistStatus} recorded the last time that anything happened in the manager.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences pref = context.getSharedPreferences(PLAYLIST_MANAGER_PREF_FILE_NAME, Context.MODE_PRIVATE);
		// UNKNOWN until setStatus has run at least once.
		if (null != pref && pref.contains(PREF_KEY_STATUS))
		{
			String persistedValue = pref.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// The stored string always comes from putPreference as an enum name. Renaming a
			// PlaylistStatus constant makes valueOf throw for values stored under the old name.
			result = PlaylistStatus.valueOf(persistedValue);
		}

		return result;
	}

    /**
     * 이 서비스의 모든 Intent 작업의 접두사를 가져옵니다.
     * @return The action prefix, ending with a dot
     */
    public static String getActionPrefix()
	{
		// Every ACTION_ and BROADCAST_ constant starts with this prefix; EXTRA_ keys use
		// EXTRA_BASE instead.
		return ACTION_BASE + ".";
	}
    
	/**
	 * The field is static, so the playlist outlives this service instance, which stops once its
	 * queue is empty.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		Shoutcastradio_1579210713_e708ef54df_b6b780654d_PlaylistManager.currentPlaylist = playlist;		
	}

	

	private void savePlaylist(Playlist playlist, String playlistFilename)
	{
	
		// A null or empty filename, or no playlist, records ERROR_SAVING and broadcasts an error
		// with the filename as given.
		if (null == playlist || null == playlistFilename || "".equals(playlistFilename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Replaces playlistStore so that cancel and onDestroy act on this loader. onDestroy leaves
		// it alone while status is SAVING.
		playlistStore = new PlaylistLoader(playlist);
		if (null == playlistStore) return;

		try
		{
			playlistStore.save(this, playlistFilename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(playlistFilename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
		}
	}

		/**
	 * PlaylistManager의 현재 상태를 기록하고 환경설정 파일에 저장합니다.
	 * @param newStatus 상태 변화를 반영할 {@link PlaylistStatus}
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		// commit() writes synchronously, so readStatus elsewhere sees the new value as soon as
		// this returns.
		status = newStatus;
		putPreference(PREF_KEY_STATUS, status);
	}

	/**
	 * This method is invoked on the worker thread with a request to process
	 * a PlaylistManager load, expand, save, or cancel action passed in the {@link Intent}.
	 * @param intent A PlaylistManager Intent. Valid actions include {@link #ACTION_LOAD}, {@link #ACTION_EXPAND}, {@link #ACTION_SAVE} and {@link #ACTION_CANCEL}.
	 * See the Intent documentation above for the extra parameters that these actions support.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (null != intent)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// Set before the filename is checked, so isLoadingOrExpanding is true for the
				// whole load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);

				if (null == filename || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist result = loadPlaylist(filename, maxAge);
					// Consider this a cancellation of the load attempt if the manager, the
					// playlistStore or the playlistBuilder has been cancelled.
					if (cancelled || (null != playlistStore && playlistStore.isCancelled()) || (null != playlistBuilder && playlistBuilder.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (null != result)
					{
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// AudioService is told only about fresh loads, never stale ones.
						AudioService.onPlaylistLoaded(result);
						currentPlaylist = result; // Set before the broadcast goes out.
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
						localBroadcastManager.sendBroadcast(broadcast);
					}
					else
					{						
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(broadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist result = null;
				// Read once so that a concurrent setCurrentPlaylist cannot swap the source partway
				// through expanding.
				Playlist source = currentPlaylist;

				if (null != source)
				{   
					String uuid = source.id;

					// All four resource IDs must be supplied. The default 0 is not a valid ID for
					// getStringArray.
					int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String saveAs = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs EXTRA_SAVE_AFTER_EXPANDING set and a filename that is not
					// empty. A missing filename passes this check, and savePlaylist then records
					// ERROR_SAVING.
					boolean createAndSave = (!"".equals(saveAs)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled)
					{					
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					}					
					else if (null != source)
					{						
						Resources resources = getResources();						
						if (null != resources)
						{
							playlistBuilder = new PlaylistExpander(source.id, source.title);
							if (null != playlistBuilder)
							{								
								String[] relativePaths = resources.getStringArray(filesRes);
								String[] titles = resources.getStringArray(titlesRes);
								String[] descriptions = resources.getStringArray(descriptionsRes);
								String[] trackTypes = resources.getStringArray(trackTypesRes);
								// The expanded playlist takes the hydrators and path prefixes from
								// the source, so its tracks resolve the same way.
								playlistBuilder.deviceHydrator = source.deviceHydrator;
								playlistBuilder.networkHydrator = source.networkHydrator;
								playlistBuilder.localPathPrefix = source.localPathPrefix;
								playlistBuilder.localUrlPrefix = source.localUrlPrefix;
								result = playlistBuilder.addTracks(relativePaths, titles, descriptions, trackTypes)   
								.build();							
							}
						}
					}
					
					// Checked after build, so a cancelled builder reports CANCELLED_EXPANDING even
					// if it returned a playlist.
					if (null != playlistBuilder && playlistBuilder.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, uuid);
					}
					else
					{
						if (null != result)
						{
							setStatus(PlaylistStatus.EXPANDED);
							
							AudioService.onPlaylistExpanded(result);
							
							if (null != result)
							{
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced before the broadcast, so receivers calling
								// getCurrentPlaylist get the expanded playlist.
								currentPlaylist = result;
								broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);												
								localBroadcastManager.sendBroadcast(broadcast);
							}

							if (createAndSave)
							{
								// Runs after the EXPANDED broadcast. Status then moves on to
								// SAVING and then SAVED or ERROR_SAVING.
								savePlaylist(result, saveAs);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, uuid);
						}
					}
				}
				else
				{					
					// Expanding needs a playlist from an earlier load or from setCurrentPlaylist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String saveAs = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the shared playlist holds at this moment. A null playlist gives
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, saveAs);
			}
			else if (ACTION_CANCEL.equals(action))
			{			
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	/**
	 * Invoked by the Android system as soon as the PlaylistManager IntentService is created.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * 서비스가 STOP되기 직전에 시스템에 의해 호출됩니다. 저장 중이 아니면 진행 중인 로드 작업을 취소하고, 진행 중인 확장 작업을 취소합니다.
	 */
	@Override
	public void onDestroy()
	{
		// A loader that is saving is not cancelled, so stopping the service does not interrupt a
		// write.
		if ((status != PlaylistStatus.SAVING) && playlistStore != null &&	(playlistStore.isPending() || playlistStore.isRunning()))
		{
			playlistStore.state = LoaderState.CANCELLED;
		}

		if (null != playlistBuilder && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
		{
			playlistBuilder.cancel();
		}

		super.onDestroy();
	}

	private void broadcastError(String filename, String playlistUuid)
	{
		// Every error broadcast carries the current status. The filename and playlist ID are added
		// only when non-null.
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (null != filename) broadcast.putExtra(EXTRA_FILENAME, filename);
		if (null != playlistUuid) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistUuid);		
		localBroadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Utility method to put a preference value in the preference file with which this manager reads/writes information.
	 * @param key The preference key to use
	 * @param value The preference value to store
	 */
	private void putPreference(String key, PlaylistStatus value)
	{
		SharedPreferences playlistPref = this.getSharedPreferences(PLAYLIST_MANAGER_PREF_FILE_NAME, Context.MODE_PRIVATE);
		if (null != playlistPref)
		{
			SharedPreferences.Editor editor = playlistPref.edit();
			if (null != editor)
			{
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * @param context The context used to read the recorded status.
	 * @return true if the last recorded status is LOADING or EXPANDING, false otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) 
	{		
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {		
		return currentPlaylist;
	}


	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
	 * is still busy. The queued CANCEL intent itself does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (null != intent)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// Only ever set to true, so every later load in this instance is reported as
				// cancelled.
				cancelled = true;

				if (null != playlistStore)
				{
					playlistStore.state = LoaderState.CANCELLED;
				}				
				if (null != playlistBuilder) playlistBuilder.cancel();
				// Stops the service even if other intents are still queued.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
