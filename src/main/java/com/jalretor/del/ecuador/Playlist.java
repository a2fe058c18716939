package com.jalretor.del.ecuador;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist of stations and tracks.
 */
public class Playlist {
	String id;
	String title;
	String creator;
	String annotation;
	String info;
	String image;
	String albumArtFilename;
	String albumDescription;
	String albumTitle;
	String artwork;
	String artworkUrl;
	String attributes;
	String author;
	String authors;
	String baseExtension;
	String baseFileName;
	String basePath;
	String baseUrl;
	String category;
	String comment;
	String copyright;
	String cover;
	String created;
	String creationTime;
	String currentTrack;
	String date;
	String dateCreated;
	String defaultAlbum;
	String defaultArtist;
	String defaultArtUri;
	String defaultArtwork;
	String description;
	String descriptions;
	String extra;
	String extras;
	String files;
	String flags;
	String genre;
	String idPrefix;
	String imageName;
	String imagePath;
	String imageUrl;
	String language;
	String lastTrack;
	String link;
	String location;
	String logoUri;
	String logoUriAtStart;
	String metadata;
	String modificationTime;
	String modified;
	String name;
	String namePrefix;
	String options;
	String playlistImageUrl;
	String position;
	String repeat;
	String resourceId;
	String shuffle;
	String sortOrder;
	String source;
	String time;
	String titles;
	String trackType;
	String trackTypes;
	String type;
	String url;
	String version;
	String website;
	/** The tracks, in the order they are shown and played. */
	final List<Track> tracks = new ArrayList<Track>();

	public Playlist() {
	}

	public Playlist(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * One entry of a playlist: a stream or a file, with what a station list shows of it.
	 */
	public static class Track {
		String file;
		String title;
		String description;
		/** "stream" for a station, "file" for an audio file. */
		String type;

		public Track(String file, String title, String description, String type) {
			this.file = file;
			this.title = title;
			this.description = description;
			this.type = type;
		}
	}

	/**
	 * Saves a playlist to, or loads one from, a file in the app's files (JSON, with the time it
	 * was saved). It can be cancelled through its state.
	 */
	public static class PlaylistLoader {

		public enum LoaderState { PENDING, LOADING, SAVING, DONE, FAILED, CANCELLED }

		/** Written by other threads to cancel the work. */
		public volatile LoaderState state = LoaderState.PENDING;
		/** When the loaded playlist was saved, in milliseconds since the epoch. */
		public long timestamp;
		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Reads the playlist saved as fileName.
		 *
		 * @throws FileNotFoundException when there is no such file
		 * @throws IOException when it cannot be read or is not a saved playlist
		 */
		public void load(Context context, String fileName) throws IOException {
			if (state == LoaderState.CANCELLED) {
				return;
			}
			state = LoaderState.LOADING;
			try {
				JSONObject json;
				InputStream in = context.openFileInput(fileName);
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1; ) {
						bytes.write(buffer, 0, n);
					}
					json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				} finally {
					in.close();
				}
				Playlist loaded = new Playlist(json.optString("id", null), json.optString("title", null));
				loaded.creator = json.optString("creator", null);
				loaded.annotation = json.optString("annotation", null);
				loaded.info = json.optString("info", null);
				loaded.image = json.optString("image", null);
				loaded.albumArtFilename = json.optString("albumArtFilename", null);
				loaded.albumDescription = json.optString("albumDescription", null);
				loaded.albumTitle = json.optString("albumTitle", null);
				loaded.artwork = json.optString("artwork", null);
				loaded.artworkUrl = json.optString("artworkUrl", null);
				loaded.attributes = json.optString("attributes", null);
				loaded.author = json.optString("author", null);
				loaded.authors = json.optString("authors", null);
				loaded.baseExtension = json.optString("baseExtension", null);
				loaded.baseFileName = json.optString("baseFileName", null);
				loaded.basePath = json.optString("basePath", null);
				loaded.baseUrl = json.optString("baseUrl", null);
				loaded.category = json.optString("category", null);
				loaded.comment = json.optString("comment", null);
				loaded.copyright = json.optString("copyright", null);
				loaded.cover = json.optString("cover", null);
				loaded.created = json.optString("created", null);
				loaded.creationTime = json.optString("creationTime", null);
				loaded.currentTrack = json.optString("currentTrack", null);
				loaded.date = json.optString("date", null);
				loaded.dateCreated = json.optString("dateCreated", null);
				loaded.defaultAlbum = json.optString("defaultAlbum", null);
				loaded.defaultArtist = json.optString("defaultArtist", null);
				loaded.defaultArtUri = json.optString("defaultArtUri", null);
				loaded.defaultArtwork = json.optString("defaultArtwork", null);
				loaded.description = json.optString("description", null);
				loaded.descriptions = json.optString("descriptions", null);
				loaded.extra = json.optString("extra", null);
				loaded.extras = json.optString("extras", null);
				loaded.files = json.optString("files", null);
				loaded.flags = json.optString("flags", null);
				loaded.genre = json.optString("genre", null);
				loaded.idPrefix = json.optString("idPrefix", null);
				loaded.imageName = json.optString("imageName", null);
				loaded.imagePath = json.optString("imagePath", null);
				loaded.imageUrl = json.optString("imageUrl", null);
				loaded.language = json.optString("language", null);
				loaded.lastTrack = json.optString("lastTrack", null);
				loaded.link = json.optString("link", null);
				loaded.location = json.optString("location", null);
				loaded.logoUri = json.optString("logoUri", null);
				loaded.logoUriAtStart = json.optString("logoUriAtStart", null);
				loaded.metadata = json.optString("metadata", null);
				loaded.modificationTime = json.optString("modificationTime", null);
				loaded.modified = json.optString("modified", null);
				loaded.name = json.optString("name", null);
				loaded.namePrefix = json.optString("namePrefix", null);
				loaded.options = json.optString("options", null);
				loaded.playlistImageUrl = json.optString("playlistImageUrl", null);
				loaded.position = json.optString("position", null);
				loaded.repeat = json.optString("repeat", null);
				loaded.resourceId = json.optString("resourceId", null);
				loaded.shuffle = json.optString("shuffle", null);
				loaded.sortOrder = json.optString("sortOrder", null);
				loaded.source = json.optString("source", null);
				loaded.time = json.optString("time", null);
				loaded.titles = json.optString("titles", null);
				loaded.trackType = json.optString("trackType", null);
				loaded.trackTypes = json.optString("trackTypes", null);
				loaded.type = json.optString("type", null);
				loaded.url = json.optString("url", null);
				loaded.version = json.optString("version", null);
				loaded.website = json.optString("website", null);
				JSONArray array = json.getJSONArray("tracks");
				for (int i = 0; i < array.length(); i++) {
					if (state == LoaderState.CANCELLED) {
						return;
					}
					JSONObject track = array.getJSONObject(i);
					loaded.tracks.add(new Track(track.optString("file", null),
							track.optString("title", null), track.optString("description", null),
							track.optString("type", null)));
				}
				timestamp = json.getLong("timestamp");
				playlist = loaded;
				finish();
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException("Not a saved playlist: " + fileName, e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		/**
		 * Writes the playlist given to the constructor as fileName, with the time now.
		 */
		public void save(Context context, String fileName) throws IOException {
			if (state == LoaderState.CANCELLED) {
				return;
			}
			state = LoaderState.SAVING;
			try {
				JSONObject json = new JSONObject();
				timestamp = System.currentTimeMillis();
				json.put("timestamp", timestamp);
				json.put("id", playlist.id);
				json.put("title", playlist.title);
				json.put("creator", playlist.creator);
				json.put("annotation", playlist.annotation);
				json.put("info", playlist.info);
				json.put("image", playlist.image);
				json.put("albumArtFilename", playlist.albumArtFilename);
				json.put("albumDescription", playlist.albumDescription);
				json.put("albumTitle", playlist.albumTitle);
				json.put("artwork", playlist.artwork);
				json.put("artworkUrl", playlist.artworkUrl);
				json.put("attributes", playlist.attributes);
				json.put("author", playlist.author);
				json.put("authors", playlist.authors);
				json.put("baseExtension", playlist.baseExtension);
				json.put("baseFileName", playlist.baseFileName);
				json.put("basePath", playlist.basePath);
				json.put("baseUrl", playlist.baseUrl);
				json.put("category", playlist.category);
				json.put("comment", playlist.comment);
				json.put("copyright", playlist.copyright);
				json.put("cover", playlist.cover);
				json.put("created", playlist.created);
				json.put("creationTime", playlist.creationTime);
				json.put("currentTrack", playlist.currentTrack);
				json.put("date", playlist.date);
				json.put("dateCreated", playlist.dateCreated);
				json.put("defaultAlbum", playlist.defaultAlbum);
				json.put("defaultArtist", playlist.defaultArtist);
				json.put("defaultArtUri", playlist.defaultArtUri);
				json.put("defaultArtwork", playlist.defaultArtwork);
				json.put("description", playlist.description);
				json.put("descriptions", playlist.descriptions);
				json.put("extra", playlist.extra);
				json.put("extras", playlist.extras);
				json.put("files", playlist.files);
				json.put("flags", playlist.flags);
				json.put("genre", playlist.genre);
				json.put("idPrefix", playlist.idPrefix);
				json.put("imageName", playlist.imageName);
				json.put("imagePath", playlist.imagePath);
				json.put("imageUrl", playlist.imageUrl);
				json.put("language", playlist.language);
				json.put("lastTrack", playlist.lastTrack);
				json.put("link", playlist.link);
				json.put("location", playlist.location);
				json.put("logoUri", playlist.logoUri);
				json.put("logoUriAtStart", playlist.logoUriAtStart);
				json.put("metadata", playlist.metadata);
				json.put("modificationTime", playlist.modificationTime);
				json.put("modified", playlist.modified);
				json.put("name", playlist.name);
				json.put("namePrefix", playlist.namePrefix);
				json.put("options", playlist.options);
				json.put("playlistImageUrl", playlist.playlistImageUrl);
				json.put("position", playlist.position);
				json.put("repeat", playlist.repeat);
				json.put("resourceId", playlist.resourceId);
				json.put("shuffle", playlist.shuffle);
				json.put("sortOrder", playlist.sortOrder);
				json.put("source", playlist.source);
				json.put("time", playlist.time);
				json.put("titles", playlist.titles);
				json.put("trackType", playlist.trackType);
				json.put("trackTypes", playlist.trackTypes);
				json.put("type", playlist.type);
				json.put("url", playlist.url);
				json.put("version", playlist.version);
				json.put("website", playlist.website);
				JSONArray array = new JSONArray();
				for (Track track : playlist.tracks) {
					array.put(new JSONObject().put("file", track.file).put("title", track.title)
							.put("description", track.description).put("type", track.type));
				}
				json.put("tracks", array);
				OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				try {
					out.write(json.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					out.close();
				}
				finish();
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException("Cannot write playlist: " + fileName, e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		/** Ends the work as DONE unless it was cancelled meanwhile. */
		private void finish() {
			if (state != LoaderState.CANCELLED) {
				state = LoaderState.DONE;
			}
		}

		/** The playlist loaded, or the one given to save; null before a load or after a failed one. */
		public Playlist getPlaylist(Context context) {
			return playlist;
		}

		public boolean hasFailed() {
			return state == LoaderState.FAILED;
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		public boolean isRunning() {
			return state == LoaderState.LOADING || state == LoaderState.SAVING;
		}

		public boolean isPending() {
			return state == LoaderState.PENDING;
		}

		public boolean isLoading() {
			return state == LoaderState.LOADING;
		}

		public boolean isSaving() {
			return state == LoaderState.SAVING;
		}
	}

	/**
	 * Builds a new playlist with the id, title and fields of another from a station list's four
	 * string arrays. It can be cancelled.
	 */
	public static class PlaylistExpander {
		String id;
		String title;
		String creator;
		String annotation;
		String info;
		String image;
		String albumArtFilename;
		String albumDescription;
		String albumTitle;
		String artwork;
		String artworkUrl;
		String attributes;
		String author;
		String authors;
		String baseExtension;
		String baseFileName;
		String basePath;
		String baseUrl;
		String category;
		String comment;
		String copyright;
		String cover;
		String created;
		String creationTime;
		String currentTrack;
		String date;
		String dateCreated;
		String defaultAlbum;
		String defaultArtist;
		String defaultArtUri;
		String defaultArtwork;
		String description;
		String descriptions;
		String extra;
		String extras;
		String files;
		String flags;
		String genre;
		String idPrefix;
		String imageName;
		String imagePath;
		String imageUrl;
		String language;
		String lastTrack;
		String link;
		String location;
		String logoUri;
		String logoUriAtStart;
		String metadata;
		String modificationTime;
		String modified;
		String name;
		String namePrefix;
		String options;
		String playlistImageUrl;
		String position;
		String repeat;
		String resourceId;
		String shuffle;
		String sortOrder;
		String source;
		String time;
		String titles;
		String trackType;
		String trackTypes;
		String type;
		String url;
		String version;
		String website;
		/** The tracks to build from; a service may hand it those of the playlist it expands. */
		List<Track> tracks = new ArrayList<Track>();
		private volatile boolean cancelled;
		private volatile boolean running;
		private volatile boolean started;

		public PlaylistExpander(String id, String title) {
			this.id = id;
			this.title = title;
		}

		/**
		 * Adds one track for each file; the other arrays give its title, description and type
		 * (null where an array is shorter). Stops when cancelled.
		 */
		public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
				String[] types) {
			started = true;
			running = true;
			try {
				for (int i = 0; i < files.length && !cancelled; i++) {
					tracks.add(new Track(files[i], at(titles, i), at(descriptions, i), at(types, i)));
				}
			} finally {
				running = false;
			}
			return this;
		}

		private static String at(String[] values, int i) {
			return values != null && i < values.length ? values[i] : null;
		}

		/** The new playlist, or null when cancelled. */
		public Playlist build() {
			if (cancelled) {
				return null;
			}
			Playlist playlist = new Playlist(id, title);
			playlist.creator = creator;
			playlist.annotation = annotation;
			playlist.info = info;
			playlist.image = image;
			playlist.albumArtFilename = albumArtFilename;
			playlist.albumDescription = albumDescription;
			playlist.albumTitle = albumTitle;
			playlist.artwork = artwork;
			playlist.artworkUrl = artworkUrl;
			playlist.attributes = attributes;
			playlist.author = author;
			playlist.authors = authors;
			playlist.baseExtension = baseExtension;
			playlist.baseFileName = baseFileName;
			playlist.basePath = basePath;
			playlist.baseUrl = baseUrl;
			playlist.category = category;
			playlist.comment = comment;
			playlist.copyright = copyright;
			playlist.cover = cover;
			playlist.created = created;
			playlist.creationTime = creationTime;
			playlist.currentTrack = currentTrack;
			playlist.date = date;
			playlist.dateCreated = dateCreated;
			playlist.defaultAlbum = defaultAlbum;
			playlist.defaultArtist = defaultArtist;
			playlist.defaultArtUri = defaultArtUri;
			playlist.defaultArtwork = defaultArtwork;
			playlist.description = description;
			playlist.descriptions = descriptions;
			playlist.extra = extra;
			playlist.extras = extras;
			playlist.files = files;
			playlist.flags = flags;
			playlist.genre = genre;
			playlist.idPrefix = idPrefix;
			playlist.imageName = imageName;
			playlist.imagePath = imagePath;
			playlist.imageUrl = imageUrl;
			playlist.language = language;
			playlist.lastTrack = lastTrack;
			playlist.link = link;
			playlist.location = location;
			playlist.logoUri = logoUri;
			playlist.logoUriAtStart = logoUriAtStart;
			playlist.metadata = metadata;
			playlist.modificationTime = modificationTime;
			playlist.modified = modified;
			playlist.name = name;
			playlist.namePrefix = namePrefix;
			playlist.options = options;
			playlist.playlistImageUrl = playlistImageUrl;
			playlist.position = position;
			playlist.repeat = repeat;
			playlist.resourceId = resourceId;
			playlist.shuffle = shuffle;
			playlist.sortOrder = sortOrder;
			playlist.source = source;
			playlist.time = time;
			playlist.titles = titles;
			playlist.trackType = trackType;
			playlist.trackTypes = trackTypes;
			playlist.type = type;
			playlist.url = url;
			playlist.version = version;
			playlist.website = website;
			playlist.tracks.addAll(tracks);
			return playlist;
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isPending() {
			return !started && !cancelled;
		}
	}
}
