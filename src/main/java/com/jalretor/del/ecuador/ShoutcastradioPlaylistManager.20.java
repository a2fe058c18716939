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
 * IntentService that runs load, expand and save requests one at a time on its worker thread.
 * Progress is kept in the status field and in private preferences, so other components can read it
 * through readStatus. Cancel requests are handled in onStartCommand so they can reach a job that
 * is already running.
 */
public class ShoutcastradioPlaylistManager extends IntentService {

	/**
	 * Prefijo común a todas las acciones y respuestas a broadcast enviadas/recibidas
	 *
	 * @return Cadena con todos los intents (acciones y mensajes broadcast) prefijados con este
	 *         valor
	 */
	public static String getActionPrefix() {
		return INTENT_ACTION_PREFIX;
	}

	/**
	 * Every action and broadcast name is built from this prefix, so changing it renames every
	 * intent that senders and receivers must match.
	 */
	public static final String INTENT_ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c.PlaylistManager.";

	/**
	 * Preferences file holding the persisted status; readStatus and writeStatus must use this same
	 * name.
	 */
	public static final String PREF_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c.PlaylistManager";

	/**
	 * Extras use this separate prefix, not INTENT_ACTION_PREFIX.
	 */
	public static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

	private static final String KEY_STATUS = "STATUS";

	private static final String SEPARATOR_COMPONENT = ".";

	/** Nombre del parametro que contiene el ID de la lista */
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	/** Nombre del parámetro que contiene el nombre del archivo o URL de una playlist */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

	/** Nombre del parametro con la edad maxima de la playlist cargada */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	/** Nombre del parametro con el codigo recurso del array de nombres de archivo */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

	/** Nombre del parametro con el codigo recurso del array de titulos */
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

	/** Nombre del parametro con el codigo recurso del array de descripciones */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

	/**
	 * Nombre del parametro con el código de recurso del array de tipos de pista en la playlist
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	/** Nombre del parametro que indica si se guarda la playlist después de expandirla */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "extra.SAVE_AFTER_EXPANDING";

	/** Nombre del parámetro que contiene el estado del PlaylistManager */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/** Constante que representa un milisegundo */
	private static final long MSECS = 1l;

	/** Constante que representa un segundo */
	private static final long SECS = 1000 * MSECS;

	/** Constante que representa un minuto */
	private static final long MINUTES = 60 * SECS;

	/** Constante que representa una hora */
	private static final long HOUR = 60 * MINUTES;

	/** Constante que representa un día */
	private static final long DAYS = 24 * HOUR;

	/** Acción para iniciar la carga de una playlist almacenada en local o una URL */
	public static final String ACTION_LOAD = INTENT_ACTION_PREFIX + "action" + SEPARATOR_COMPONENT
			+ "LOAD";

	/** Acción para expandir la playlist actual */
	public static final String ACTION_EXPAND = INTENT_ACTION_PREFIX + "action" + SEPARATOR_COMPONENT
			+ "EXPAND";

	/** Acción para para guardar la playlist actual en un archivo local */
	public static final String ACTION_SAVE = INTENT_ACTION_PREFIX + "action" + SEPARATOR_COMPONENT
			+ "SAVE";

	/** Acción para cancelar el PlaylistManager */
	public static final String ACTION_CANCEL = INTENT_ACTION_PREFIX + "action" + SEPARATOR_COMPONENT
			+ "CANCEL";

	/** Mensaje para notificar que el PlaylistManager ha cargado una playlist */
	public static final String BROADCAST_PLAYLIST_LOADED = INTENT_ACTION_PREFIX + "broadcast"
			+ SEPARATOR_COMPONENT + "PLAYLIST_LOADED";

	/**
	 * Mensaje para notificar que el PlaylistManager ha intentado cargar una playlist pero ha fallado.
	 * Ver {@link PlaylistStatus} para obtener los status
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = INTENT_ACTION_PREFIX + "broadcast"
			+ SEPARATOR_COMPONENT + "PLAYLIST_NOT_LOADED";

	/** Mensaje para notificar que el PlaylistManager ha expandido la playlist */
	public static final String BROADCAST_PLAYLIST_EXPANDED = INTENT_ACTION_PREFIX + "broadcast"
			+ SEPARATOR_COMPONENT + "PLAYLIST_EXPANDED";

	/** Mensaje para notificar que el PlaylistManager ha guardado una playlist */
	public static final String BROADCAST_PLAYLIST_SAVED = INTENT_ACTION_PREFIX + "broadcast"
			+ SEPARATOR_COMPONENT + "PLAYLIST_SAVED";

	/** Mensaje para notificar que el PlaylistManager ha tenido un error al guardar o expandir */
	public static final String BROADCAST_ERROR = INTENT_ACTION_PREFIX + "broadcast"
			+ SEPARATOR_COMPONENT + "ERROR";

	/** Manager para enviar acciones al Broadcast */
	private LocalBroadcastManager broadcastManager;

	/** Cargador de listas */
	private volatile Playlist.PlaylistLoader loader;

	/** Expansor de listas */
	private volatile Playlist.PlaylistExpander expander;

	/** Lista actual */
	private static Playlist currentPlaylist;

	/** Estado actual */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** True si la operación ha sido cancelada */
	private volatile boolean cancelled;

	public ShoutcastradioPlaylistManager() {
		// The name passed to IntentService names its worker thread.
		super("Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c_PlaylistManager");
	}

	/**
	 * Crea un Intent que solicita al PlaylistManager que cargue una playlist
	 * 
	 * @param context
	 *            Contexto desde el que se crea el intent
	 * @param filename
	 *            Playlist (URL o archivo local)
	 * @return Intent con la accion para cargar playlist
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intentPlaylistLoader = new Intent(ACTION_LOAD, null, context,
				ShoutcastradioPlaylistManager.class);
		intentPlaylistLoader.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a playlist of any age is
		// accepted.
		intentPlaylistLoader.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intentPlaylistLoader;
	}

	/**
	 * Devuelve la lista
	 * 
	 * @return Playlist actual o null si no se ha cargado ninguna
	 */
	static Playlist getCurrentPlaylist() {
		// Static, so it outlives each service instance. It is null until a load succeeds or
		// setCurrentPlaylist is called.
		return currentPlaylist;
	}

	/**
	 * Devuelve el estado actual
	 * 
	 * @param context
	 *            Contexto de la aplicación desde el que se llama al método
	 * @return Status actual
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			// Returns UNKNOWN when no status was ever written. valueOf throws
			// IllegalArgumentException if the stored name matches no PlaylistStatus constant, for
			// example after a constant is renamed.
			if (prefs.contains(KEY_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Devuelve si el PlaylistManager ha recibido, pero no ha completado aún la acción para expandir
	 * la lista actual
	 * 
	 * @param context
	 *            Contexto desde el que se lanza la acción
	 * @return True si se ha recibido, parcial o totalmente, la acción para expandir la lista actual,
	 *         false en caso contrario
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, not a service instance, so it reflects the last value
		// written by setStatus.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Devuelve si el PlaylistManager ha recibido, pero no ha completado aún, la acción para cargar o
	 * expandir una lista
	 * 
	 * @param context
	 *            Contexto desde el que se llama al método
	 * @return True si se ha recibido, parcial o totalmente, la acción para cargar o expandir una
	 *         lista, false en caso contrario
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Devuelve si el PlaylistManager ha recibido, pero no ha completado aún, la acción para guardar o
	 * expandir una lista
	 * 
	 * @param context
	 *            Contexto desde el que se llama al método
	 * @return True si se ha recibido, parcial o totalmente, la acción para guardar o expandir una
	 *         lista, false en caso contrario
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Establece la lista actual
	 * 
	 * @param playlist
	 *            Lista actual
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts stay inside this process; receivers must register with LocalBroadcastManager,
		// not with the Context.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Destruye el Service
	 */
	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is not cancelled, so a save can finish. The
		// expander is cancelled whenever it is still expanding or building.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isExpanding() || expander.isBuilding())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Procesa intents
	 * 
	 * @param intent
	 *            Intent a procesar: solicitud de cargar, expandir, guardar o cancelar una playlist
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is written first so that isLoadingOrExpanding reports true while the load
			// runs.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing max age defaults to one day (24 * 60 * 60 * 1000 = 86,400,000 ms). An
			// explicit 0 disables the check.
			final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAYS);
			// A null or empty filename fails at once with ERROR_LOADING, and no loader is created.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
			// Checked after loading returns, because onStartCommand can set these flags from the
			// main thread while loadPlaylist runs. A cancelled load reports CANCELLED_LOADING even
			// if a playlist was obtained.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// loadPlaylist has already stored the reason (STALE, NOT_FOUND or ERROR_LOADING). It
			// is sent in EXTRA_STATUS so receivers can tell these cases apart.
			if (playlist == null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);
				return;
			}
			if (playlist != null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// currentPlaylist is replaced only on success, so a failed load keeps the previous
				// playlist.
				currentPlaylist = playlist;
				AudioService.onPlaylistLoaded(playlist);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlistToExpand = currentPlaylist;
			Playlist expandedPlaylist = null;
			String playlistId = null;
			if (playlistToExpand != null) {
				playlistId = playlistToExpand.id;
				// All four array ids must be supplied. A missing one stays 0, which getStringArray
				// rejects with Resources.NotFoundException.
				int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int resIdTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// An empty filename turns off saving even when the flag is set.
				if (!"".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else {
					expandedPlaylist = expandPlaylist(playlistToExpand, resIdFiles, resIdTitles,
							resIdDescriptions, resIdTypes);
				}
				// The expander's own flag is set by onStartCommand or onDestroy while expansion is
				// running.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the expanded playlist, before currentPlaylist is replaced
				// by it.
				AudioService.onPlaylistExpanded(expandedPlaylist);
				if (expandedPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				// The save runs after the EXPANDED broadcast, so receivers see the expanded
				// playlist before SAVED or an error arrives.
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever currentPlaylist holds at this moment. A null playlist or a null or
			// empty filename ends in ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// La cancelación se procesa en onStartCommand
		}
	}

	/**
	 * Cancela la accion durante su procesamiento
	 * 
	 * @param intent
	 *            Intent con la acción a cancelar
	 * @param flags
	 *            Valores para los atributos del intento
	 * @param startId
	 *            El identificador único de una petición
	 * @return Valor devuelto por la implementación de IntentService
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				// Runs on the main thread while onHandleIntent may be busy on the worker, so
				// cancellation is flagged here instead of waiting in the queue. These fields are
				// volatile for that cross-thread read.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued through super; onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Escribe en las preferencias el nuevo estado del Service
	 * 
	 * @param status
	 *            Nuevo estado
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Field and preferences are updated together. commit writes synchronously, so a readStatus
		// right after sees the new value.
		writeStatus(KEY_STATUS, status);
	}

	/**
	 * Guarda en las preferencias el nuevo estado del Service
	 * 
	 * @param key
	 *            Clave
	 * @param status
	 *            Nuevo estado
	 */
	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Carga una playlist
	 * 
	 * @param filename
	 *            Nombre del archivo local o URL de la playlist
	 * @param maxAgeMillisecs
	 *            Antigüedad máxima de la playlist descargada en milisegundos
	 * @return Playlist cargada o null si ha habido algún problema
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the load duration does not count toward the
				// age.
				long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel this returns null and leaves the status for the caller to report. A
				// loader error is recorded as ERROR_LOADING.
				if (loader.isCancelled() || loader.hasError()) {
					if (!loader.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				// Example: timestamp 1,000 and now 90,000,000 with max 86,400,000 gives age
				// 89,999,000, which is STALE. A negative age (timestamp in the future) is also
				// treated as stale.
				long age = currentTimeMillis - loader.timestamp;
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException notFoundEx) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Expande una playlist
	 * 
	 * @param playlistToExpand
	 *            Playlist a expandir
	 * @param resIdFiles
	 *            Código de recurso para el array de archivos/url a incluir en la playlist
	 * @param resIdTitles
	 *            Código de recurso para el array de títulos a incluir en la playlist
	 * @param resIdDescriptions
	 *            Código de recurso para el array de descripiciones a incluir en la playlist
	 * @param resIdTypes
	 *            Código de recurso para el array de tipos de pista a incluir en la playlist
	 * @return Playlist expandida o null si ha habido algún problema
	 */
	private Playlist expandPlaylist(Playlist playlistToExpand, int resIdFiles, int resIdTitles,
			int resIdDescriptions, int resIdTypes) {
		Playlist playlist = null;
		Resources resources = getResources();
		if (resources != null) {
			// The expander takes id and title. Author, info, description and image are copied
			// below so the expanded playlist keeps that metadata.
			expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
			if (expander != null) {
				String[] files = resources.getStringArray(resIdFiles);
				String[] titles = resources.getStringArray(resIdTitles);
				String[] descriptions = resources.getStringArray(resIdDescriptions);
				String[] types = resources.getStringArray(resIdTypes);
				expander.author = playlistToExpand.author;
				expander.info = playlistToExpand.info;
				expander.description = playlistToExpand.description;
				expander.image = playlistToExpand.image;
				playlist = expander.expand(files, titles, descriptions, types).build();
			}
		}
		return playlist;
	}

	/**
	 * Guarda una lista en un directorio
	 * 
	 * @param playlistToSave
	 *            Lista a guardar
	 * @param filename
	 *            Archivo de salida (full path)
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		// Starts true, so null or empty input and an IOException all fall through to ERROR_SAVING
		// and an error broadcast. Only a completed save clears it.
		boolean error = true;
		if (playlistToSave != null) {
			if (filename != null) {
				if (!"".equals(filename)) {
					setStatus(PlaylistStatus.SAVING);
					// Stored in the field so that onStartCommand and onDestroy can reach the
					// saving loader.
					loader = new Playlist.PlaylistLoader(playlistToSave);
					if (loader != null) {
						try {
							loader.save(this, filename);
							error = false;
							setStatus(PlaylistStatus.SAVED);
							broadcastPlaylistSaved(filename);
						} catch (IOException ioEx) {
							ioEx.printStackTrace();
							error = true;
							// Continúa en el control de error
						}
					}
				}
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Envía un mensaje broadcast de error
	 * 
	 * @param filename
	 *            Nombre del archivo (o URL) de playlist
	 * @param playlistId
	 *            ID de la playlist asociada al error
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status current at send time, so setStatus must run before this call.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Envía un mensaje broadcast para indicar que se ha guardado la playlist en local
	 * 
	 * @param filename
	 *            Nombre del archivo donde se ha guardado la playlist
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
