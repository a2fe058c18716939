/*
 * Runs playlist work off the UI thread as an IntentService that handles one queued intent at a
 * time: LOAD reads a playlist file and checks its age, EXPAND adds tracks from four parallel
 * string-array resources to the last playlist, and SAVE writes the last playlist to a file. The
 * static lastPlaylist links these steps, so EXPAND and SAVE need an earlier LOAD or
 * setLastPlaylist. Each step records its PlaylistStatus in private shared preferences, which the
 * static queries read, and reports its outcome as an in-process LocalBroadcastManager broadcast.
 * CANCEL is handled in onStartCommand on the main thread, where it sets volatile flags that the
 * worker checks between steps.
 */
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
 * Clase para no bloquear el thread principal del interfaz cuando se cargan o guardan listas de emisoras
 * 
 * Se definen las siguientes acciones:
 *   -	LOAD: cargar una lista de emisoras desde un fichero
 *   -  EXPAND: expandir la última lista cargada con los recursos de ficheros, títulos, descripciones y tipos de pista
 *   -  SAVE: guardar la última lista cargada o expandida en un fichero
 *   -	CANCEL: cancelar cualquier operación que se esté realizando actualmente
 * 
 */
public class PlaylistManager extends IntentService {

	//	ACCIONES QUE PUEDE REALIZAR EL MANAGER
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578891582_8659f5f16a_7f84c05930.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578891582_8659f5f16a_7f84c05930.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578891582_8659f5f16a_7f84c05930.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578891582_8659f5f16a_7f84c05930.PlaylistManager.action.CANCEL";
    private static final String PACKAGE_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578891582_8659f5f16a_7f84c05930.PlaylistManager";
	private static final String COMPLETED_PLAYLIST_LOADING = "com.jalretor.del.ecuador.Shoutcastradio_1578891582_8659f5f16a_7f84c05930.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String COMPLETED_PLAYLIST_NOT_LOADING = "com.jalretor.del.ecuador.Shoutcastradio_1578891582_8659f5f16a_7f84c05930.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String COMPLETED_PLAYLIST_SAVING = "com.jalretor.del.ecuador.Shoutcastradio_1578891582_8659f5f16a_7f84c05930.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String COMPLETED_EXPANDING_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578891582_8659f5f16a_7f84c05930.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String CANCELLED_ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1578891582_8659f5f16a_7f84c05930.PlaylistManager.broadcast.ERROR";

 	/**
 	 * The extra keys use a different prefix from PACKAGE_NAME, so the value from getActionPrefix
 	 * does not match them.
 	 */
 	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.".concat(PlaylistManager.class.getSimpleName()).concat(".extra.FILENAME");
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.".concat(PlaylistManager.class.getSimpleName()).concat(".extra.STATUS");
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.".concat(PlaylistManager.class.getSimpleName()).concat(".extra.MAX_AGE_MILLISECS");         
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.".concat(PlaylistManager.class.getSimpleName()).concat(".extra.PLAYLIST_ID");
    private static final String EXTRA_FILES_RESOURCE_ID  = "com.jalretor.del.ecuador.".concat(PlaylistManager.class.getSimpleName()).concat(".extra.FILES_RES_ID");
    private static final String EXTRA_TITLES_RESOURCE_ID  = "com.jalretor.del.ecuador.".concat(PlaylistManager.class.getSimpleName()).concat(".extra.TITLES_RES_ID");
    private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID  = "com.jalretor.del.ecuador.".concat(PlaylistManager.class.getSimpleName()).concat(".extra.DESCRIPTIONS_RES_ID");
    private static final String EXTRA_TRACK_TYPES_RESOURCE_ID  = "com.jalretor.del.ecuador.".concat(PlaylistManager.class.getSimpleName()).concat(".extra.TRACK_TYPES_RES_ID");
    private static final String EXTRA_SAVE_PLAYLIST = "com.jalretor.del.ecuador.".concat(PlaylistManager.class.getSimpleName()).concat(".extra.SAVE_AFTER_EXPANDING");

    /**
     * Key under which every status write and read in the preferences file named PACKAGE_NAME is
     * stored.
     */
    private static final String STATUS_PREF = "STATUS";
    
    //	LISTA DE EMISORAS QUE SE ACABA DE CARGAR O QUE SE ACABA DE EXPANDIR
    private static Playlist lastPlaylist;

    //	CREA EL INTENT PARA CARGAR UNA LISTA DESDE UN FICHERO SIN LÍMITE DE ANTIGÜEDAD
    static Intent createLoadIntent(Context context, String fileName) {
    	// A max age of zero turns off the staleness check in loadPlaylist, so a saved file is
    	// accepted whatever its timestamp; without this extra, onHandleIntent would default to one
    	// day.
    	Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, fileName);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return(intent);
    }
    
    //	GUARDA EN LAS PREFERENCIAS DEL MANAGER EL ÚLTIMO ESTADO
    private static void saveStatusPref(ContextWrapper activity, String prefName, PlaylistStatus status) {
    	
    	// Mode 0 opens a preferences file private to the app, the same file that getStatus reads.
    	SharedPreferences settings = activity.getSharedPreferences(PACKAGE_NAME, 0);
    	if(settings != null) {
    	    // Write the status using the Editor for a SharedPreferences.
    	    SharedPreferences.Editor editor = settings.edit();
    	    if(editor != null) {
	    	    editor.putString(prefName, status.name());
	    	    // commit writes synchronously, so a getStatus call right after this returns the
	    	    // new value.
	    	    editor.commit();
    	    }
    	}
    }
    
	//	CONSULTAS SOBRE EL ÚLTIMO ESTADO GUARDADO EN LAS PREFERENCIAS
    static boolean isExpanding(ContextWrapper activity) {
    	return(getStatus(activity) == PlaylistStatus.EXPANDING);
    }
    
	static boolean isLoadingOrExpanding(ContextWrapper activity) {
		PlaylistStatus status = getStatus(activity);    	
    	return((status == PlaylistStatus.LOADING) || ( status == PlaylistStatus.EXPANDING));
    }

	/**
	 * EXPANDING also counts as saving, because an expansion can end by saving its result when the
	 * intent asks for it.
	 */
	static boolean isSavingOrExpanding(ContextWrapper activity) {
		PlaylistStatus status = getStatus(activity);    	
    	return((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

	//	DEVUELVE EL ÚLTIMO ESTADO REGISTRADO QUE SE GUARDA EN LAS PREFERENCIAS
    static PlaylistStatus getStatus(ContextWrapper activity) {

    	// UNKNOWN is returned when the preferences are unavailable or no status has been stored
    	// yet.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;	
    	
    	SharedPreferences savedValues = activity.getSharedPreferences(PACKAGE_NAME, 0);
    	if(savedValues != null) {
	    	if(savedValues.contains(STATUS_PREF)) {
	    		status = PlaylistStatus.valueOf(savedValues.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
	    	}
    	}
    	return(status);
    }

    public static String getActionPrefix() {
    	// The result is a prefix of every ACTION_ constant and every broadcast action defined
    	// here.
    	return(String.valueOf(PACKAGE_NAME).concat("."));
    }
    
    /**
     * Replaces the playlist that EXPAND and SAVE work on; the static field is shared by every
     * instance of the service in the process.
     */
    static void setLastPlaylist(Playlist receivedPlaylist) {
    	lastPlaylist = receivedPlaylist;
    }
    
    static Playlist getLastPlaylist() {
    	return(lastPlaylist);
    }

    /**
     * loadPlaylist sets loader for reading and savePlaylist replaces it with a writer; both fields
     * are volatile so onStartCommand and onDestroy, on the main thread, see the worker's current
     * objects.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander saver;
    private LocalBroadcastManager broadcaster;
    /**
     * Set only in onStartCommand and never cleared in this instance, so any LOAD or EXPAND this
     * instance still handles reports cancellation.
     */
    private volatile boolean cancelled;	// se activa al recibir la acción CANCEL

    /**
     * Mirrors the last status written to the preferences and is the value the broadcasts carry in
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public PlaylistManager() {
		super("Shoutcastradio_1578891582_8659f5f16a_7f84c05930_PlaylistManager");        
    }

    @Override
    public void onCreate() {			
    	super.onCreate();

        // Every broadcast method uses this manager, and the service lifecycle runs onCreate before
        // any intent reaches onHandleIntent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A save is not cancelled because during SAVING loader holds the writer from savePlaylist;
    	// loads and expansions still running are cancelled.
    	if(status != PlaylistStatus.SAVING) {
    		if(loader != null) {
    			if(loader.isRunning() || loader.isPending()) {
    				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}
    		}
    	}	
		if(saver != null) {
			if(saver.isRunning() || saver.isPending()) {
				saver.cancel();
			}
		}
    	super.onDestroy();
    }
        
    @Override
    protected void onHandleIntent(Intent intent) {
    	long ms = 0;
    	
    	if (intent != null) {
    		String action = intent.getAction();    		
    		if (ACTION_LOAD.equals(action)) {
    			status = PlaylistStatus.LOADING;
    			saveStatusPref(this, STATUS_PREF, status);    			
    			String resourcePath = intent.getStringExtra(EXTRA_FILENAME);
    			// 86400000 ms is 24 × 60 × 60 × 1000; createLoadIntent always sends 0, so this
    			// default applies only to intents without the extra.
    			ms = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);	// un día por defecto
    			// A null or empty path skips loading and is reported as ERROR_LOADING through the
    			// error broadcast.
    			if((resourcePath != null) && (!"".equals(resourcePath))) {
	    			
    				Playlist loadPlaylist = loadPlaylist(resourcePath, ms);
    				
    				// Cancellation takes priority over the load result: the flag from
    				// onStartCommand, or a cancelled loader or saver, turns even a loaded playlist
    				// into CANCELLED_LOADING.
    				if(!cancelled && ((loader == null) || (!loader.isCancelled())) && ((saver == null) || !saver.isCancelled())) {
    					if(loadPlaylist != null) {
    						handleLoad(loadPlaylist, resourcePath);    				
    					} else {
    						// A null playlist reaches here with whatever status loadPlaylist left,
    						// such as STALE or NOT_FOUND, and handleNotLoad passes it on in
    						// EXTRA_STATUS.
    						handleNotLoad(resourcePath);
    					}
    				} else {
    					status = PlaylistStatus.CANCELLED_LOADING;
    					saveStatusPref(this, STATUS_PREF, status);    				
    					broadcastError(resourcePath, null);
    				}
    			} else {
    				status = PlaylistStatus.ERROR_LOADING;	        
        			saveStatusPref(this, STATUS_PREF, status);	        				
    				broadcastError(resourcePath, null);
    			}
    
    		} else if (ACTION_EXPAND.equals(action)) {
    			status = PlaylistStatus.EXPANDING;
    			saveStatusPref(this, STATUS_PREF, status);
    			int pathResource = 0;
    			int namesResource = 0;
    			int descriptionsResource = 0;
    			int trackTypesResource = 0;
    			String savePath = null;
    			boolean savIt = false;
    
    			Playlist expandedPlaylist = null;
    			
    			pathResource = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
    			namesResource = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
    			descriptionsResource = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
    			trackTypesResource = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
    			savePath = intent.getStringExtra(EXTRA_FILENAME);
        		// Only the empty string is excluded, so a null path still passes when the flag is
        		// set ("".equals(null) is false); savePlaylist then rejects it and reports
        		// ERROR_SAVING.
        		savIt = (!"".equals(savePath)) && (intent.getBooleanExtra(EXTRA_SAVE_PLAYLIST, false));

    			// The shared playlist is captured once here, so a setLastPlaylist call during
    			// expansion does not change what gets expanded.
    			Playlist playlist = lastPlaylist;
    			
    			if(playlist == null) {
    				status = PlaylistStatus.ERROR_EXPANDING;
    				saveStatusPref(this, STATUS_PREF, status);	        				
    				broadcastError(null, null);
    				return;
    			}
    			// The id is kept so the later cancellation and error broadcasts can name the
    			// playlist.
    			String playlistId = playlist.id;
    			
    			if(cancelled) {
            		status = PlaylistStatus.CANCELLED_EXPANDING;            		
   	        		saveStatusPref(this, STATUS_PREF, status);
    				broadcastError(null, playlist.id);
    				return;
    			} else {
	    			Resources resources = getResources();
	        		
	    			if(resources != null) {
	    				// A new expander is made for each intent, seeded with the source's id and
	    				// title; the header fields below are copied over before the tracks are
	    				// added.
	    				saver = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			    		
						if(saver != null) {
							String[] paths = resources.getStringArray(pathResource);
							String[] names = resources.getStringArray(namesResource);
							String[] descriptions = resources.getStringArray(descriptionsResource);
							String[] trackTypes = resources.getStringArray(trackTypesResource);
							
							saver.creator = playlist.creator;
							saver.info = playlist.info;
							saver.annotation = playlist.annotation;
							saver.image = playlist.image;
				
							expandedPlaylist = saver.addTracks(paths, names, descriptions, trackTypes).build();
						}
	    			}
    			}
    			// Cancellation is checked after build, so an expansion cancelled from
    			// onStartCommand or onDestroy is reported as CANCELLED_EXPANDING even if a
    			// playlist was built.
    			if((saver != null) && (saver.isCancelled())) {
            		status = PlaylistStatus.CANCELLED_EXPANDING;            		
   	        		saveStatusPref(this, STATUS_PREF, status);
    				broadcastError(null, playlistId);
    			} else {
	    			if(expandedPlaylist != null) {
	        			// On success the order is: status EXPANDED, AudioService notified,
	        			// lastPlaylist replaced and announced, and only then the optional save,
	        			// which moves status on to SAVED or ERROR_SAVING.
	        			status = PlaylistStatus.EXPANDED;
	            		saveStatusPref(this, STATUS_PREF, status);
	        			
	    				AudioService.onPlaylistExpanded(expandedPlaylist);
	    				
	    				// publish expanded playlist
	    				if(expandedPlaylist != null) {
	    					Intent notifyIntent = new Intent();
	    					notifyIntent.setAction(COMPLETED_EXPANDING_SAVE);
	    					notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    					lastPlaylist = expandedPlaylist;
	    					notifyIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	    					broadcaster.sendBroadcast(notifyIntent);
	    				}
	    				
	    				if(savIt) {
	    					savePlaylist(expandedPlaylist, savePath);
	    				}
	    			} else {
	    				status = PlaylistStatus.ERROR_EXPANDING;
	    				saveStatusPref(this, STATUS_PREF, status);
	    				broadcastError(null, playlistId);
	    			}
    			}
    		} else if (ACTION_SAVE.equals(action)) {
    			status = PlaylistStatus.SAVING;
    			saveStatusPref(this, STATUS_PREF, status);
    			String filePath = intent.getStringExtra(EXTRA_FILENAME);
    			// Saves whatever lastPlaylist holds at this moment; if none is set, savePlaylist
    			// reports ERROR_SAVING.
    			savePlaylist(lastPlaylist, filePath);
    		} else if (ACTION_CANCEL.equals(action)) {
    			// cancellation is handled in onStartCommand
    		}
    	}
    }
    
    /**
     * Runs on the main thread when an intent arrives and before it waits in the queue, so CANCEL
     * takes effect while another intent is being handled; the CANCEL intent itself is still queued
     * and does nothing in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
			String action = intent.getAction();    		
    		if(ACTION_CANCEL.equals(action)) {
    			cancelled = true;
    			if(loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			if(saver != null) saver.cancel();
    			// Stopping the service also runs onDestroy, which repeats the cancellation checks
    			// on loader and saver.
    			stopSelf();
    		}
    	}
        return super.onStartCommand(intent, flags, startId);
    }
    
    //	CARGA UNA LISTA DE EMISORAS DESDE UN FICHERO.
    //		-	Si maxTimestampMilliseconds es mayor que 0 y la lista es más antigua, se marca como STALE y no se carga
    private Playlist loadPlaylist(String filePath, long maxTimestampMilliseconds) {
    	PlaylistStatus errorStatus = PlaylistStatus.UNKNOWN;
    	Playlist retList = null;
    	
    	loader = new Playlist.PlaylistLoader();
    	if(loader == null) {
    		return(retList);
    	}
    	
    	try {
    		// The clock is read before loading, so age is measured from the start of this load
    		// against the timestamp the loader reports. Example: a file stamped two hours earlier
    		// has age 7,200,000 ms, which is within the one-day limit of 86,400,000, so it is
    		// FRESH; with a limit of 0 the age is ignored.
    		long timeStampMilliseconds = System.currentTimeMillis();
    		loader.load(this, filePath);
    		// A cancelled load returns null without touching status; a failed one sets ERROR_LOADING.
    		if((!loader.isCancelled()) && (!loader.hasFailed())) {
    			long age = timeStampMilliseconds - loader.timestamp;
    			// A negative age, meaning a timestamp later than now, counts as STALE unless the
    			// limit is 0 or less; STALE returns null.
    			if((maxTimestampMilliseconds <= 0) || ((age >= 0) && (age <= maxTimestampMilliseconds))) {
    				retList = loader.createPlaylist(this);
    				status = PlaylistStatus.FRESH;
    				saveStatusPref(this, STATUS_PREF, status);
				} else {
					status = PlaylistStatus.STALE;
    				saveStatusPref(this, STATUS_PREF, status);
				}
    		} else if(loader.hasFailed()) {
    			status = PlaylistStatus.ERROR_LOADING;
    			saveStatusPref(this, STATUS_PREF, status);
    		}
    	} catch (FileNotFoundException e) {	// FileNotFoundException is a subclass of IOException
    		errorStatus = PlaylistStatus.NOT_FOUND;
    	} catch (IOException e) {
    		e.printStackTrace();
    		errorStatus = PlaylistStatus.ERROR_LOADING;
    	}
    	    	    		
 		// Exceptions are mapped to a status here rather than inside the catch blocks; UNKNOWN
 		// means no exception occurred, so the status set above stays.
 		if(errorStatus != PlaylistStatus.UNKNOWN) {
    		status = errorStatus;
    		saveStatusPref(this, STATUS_PREF, status);
		}
    	
    	return(retList);
    }
    
	//	GUARDA UNA LISTA DE EMISORAS EN UN FICHERO
	private void savePlaylist(Playlist playlist, String filePath) {	    		    		
		
		// A null playlist, a null path or an empty path falls through to ERROR_SAVING without
		// touching loader.
		if(!((playlist == null) || (filePath == null) || "".equals(filePath))) {
			status = PlaylistStatus.SAVING;
			saveStatusPref(this, STATUS_PREF, status);
			// Replaces the loader field with a writer for this playlist; onDestroy leaves it alone
			// while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader == null) return;
				
			try {
	    		loader.save(this, filePath);
	    		status = PlaylistStatus.SAVED;
                saveStatusPref(this, STATUS_PREF, status);
				
	    		// The return skips the error path below; an IOException from save falls through to
	    		// ERROR_SAVING, with the path in the broadcast.
	    		broadcastPlaylistSaved(filePath);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		status = PlaylistStatus.ERROR_SAVING;
		saveStatusPref(this, STATUS_PREF, status);
		broadcastError(filePath, null);
	}
	
	//	SOCIALIZAR UNA LISTA CARGADA
	private void handleLoad(Playlist loadPlaylist, String fileName) {    	
		// publish loaded playlist
		if (loadPlaylist != null) {
			// use an intent with an action name specific to this app
			Intent notifyIntent = new Intent();
			notifyIntent.setAction(COMPLETED_PLAYLIST_LOADING);
			notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
	    	// lastPlaylist and AudioService are updated before the broadcast is sent, so a
	    	// receiver handling PLAYLIST_LOADED can already read getLastPlaylist.
	    	lastPlaylist = loadPlaylist;
	    	AudioService.onPlaylistLoaded(loadPlaylist);
	    	notifyIntent.putExtra(EXTRA_FILENAME, fileName);
	    	notifyIntent.putExtra(EXTRA_PLAYLIST_ID, loadPlaylist.id);
			broadcaster.sendBroadcast(notifyIntent);
		}
	}
	
	//	SOCIALIZAR COSAS DISTINTAS A UNA LISTA CARGADA
	private void handleNotLoad(String fileName) {    	
		// use an intent with an action name specific to this app
		Intent notifyIntent = new Intent();
		notifyIntent.setAction(COMPLETED_PLAYLIST_NOT_LOADING);
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);

		notifyIntent.putExtra(EXTRA_STATUS, status.name());
    	notifyIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(notifyIntent);
	}
	
	//	SOCIALIZAR ERROR AL REALIZAR ALGUNA OPERACIÓN ASOCIADA CON LA CARGA O GUARDADO DE LISTAS
	private void broadcastError(String fileName, String playlistId) {
		// use an intent with a global action name and add an extra with the current status
		Intent notifyIntent = new Intent();
		// Every failure and cancellation uses this one action; receivers tell them apart by the
		// status name in EXTRA_STATUS, and the file name or playlist id is added only when known.
		notifyIntent.setAction(CANCELLED_ACTION);
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);

		notifyIntent.putExtra(EXTRA_STATUS, status.name());
    	if(fileName != null) {
	    	notifyIntent.putExtra(EXTRA_FILENAME, fileName);
    	}
    	if(playlistId != null) {
	    	notifyIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}
		broadcaster.sendBroadcast(notifyIntent);
	}

	/**
	 * Sent only after save returns without an exception, carrying the path that was written.
	 */
	private void broadcastPlaylistSaved(String fileName) {
		// use an intent with an action name specific to this app
		Intent notifyIntent = new Intent();
		notifyIntent.setAction(COMPLETED_PLAYLIST_SAVING);
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	notifyIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(notifyIntent);
	}
}
