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
	/** Further data of the playlist, carried over on expanding and kept on saving. */
	String album;
	String albumArtFilename;
	String albumArtUrl;
	String albumDescription;
	String albumTitle;
	String altDiskUrl;
	String artist;
	String artwork;
	String artworkUri;
	String artworkUrl;
	String aspect;
	String attributes;
	String author;
	String authors;
	String baseExtension;
	String baseFileName;
	String basePath;
	String baseUrl;
	String bytesEstimated;
	String cacheKey;
	String category;
	String comment;
	String copyright;
	String country;
	String cover;
	String coverArt;
	String coverUrl;
	String created;
	String createdBy;
	String creationDate;
	String creationTime;
	String currentTrack;
	String data;
	String date;
	String dateCreated;
	String defaultAlbum;
	String defaultArtist;
	String defaultArtUri;
	String defaultArtwork;
	String defaultDescription;
	String defaultTitle;
	String defaultTrackType;
	String description;
	String descriptions;
	String descriptionSource;
	String descriptionUrl;
	String destination;
	String details;
	String deviceHydrator;
	String diskUrl;
	String downloadDiskUrl;
	String expand;
	String expandedPlaylistEntries;
	String expandedTracks;
	String extra;
	String extras;
	String files;
	String filters;
	String flags;
	String folder;
	String format;
	String genre;
	String header;
	String homepage;
	String idPrefix;
	String imageName;
	String imagePath;
	String imageUri;
	String imageUrl;
	String infoUrl;
	String items;
	String language;
	String lastModified;
	String lastTrack;
	String lastUpdated;
	String link;
	String locale;
	String localPathPrefix;
	String localUrlPrefix;
	String location;
	String logo;
	String logoUri;
	String logoUriAtStart;
	String logoUrl;
	String manualPlaylistEntries;
	String manualTracks;
	String metadata;
	String mode;
	String modificationTime;
	String modified;
	String name;
	String namePrefix;
	String networkHydrator;
	String notes;
	String options;
	String password;
	String playbackPosition;
	String playlistImageUrl;
	String position;
	String repeat;
	String repeatMode;
	String resourceId;
	String settings;
	String shuffle;
	String shuffleMode;
	String songsDirDataSource;
	String sortOrder;
	String source;
	String sourceUrl;
	String subgenres;
	String subtitle;
	String time;
	String timeZone;
	String titles;
	String titleSource;
	String titleUrl;
	String trackBasePath;
	String trackDescriptions;
	String trackFileSuffix;
	String trackPackagePrefix;
	String tracksMap;
	String trackSource;
	String trackTitles;
	String trackType;
	String trackTypes;
	String trackUrls;
	String type;
	String typeSource;
	String typeUrl;
	String url;
	String userAgent;
	String useResources;
	String userName;
	String uuid;
	String version;
	String vhostDataSources;
	String vhostId;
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
				loaded.album = json.optString("album", null);
				loaded.albumArtFilename = json.optString("albumArtFilename", null);
				loaded.albumArtUrl = json.optString("albumArtUrl", null);
				loaded.albumDescription = json.optString("albumDescription", null);
				loaded.albumTitle = json.optString("albumTitle", null);
				loaded.altDiskUrl = json.optString("altDiskUrl", null);
				loaded.artist = json.optString("artist", null);
				loaded.artwork = json.optString("artwork", null);
				loaded.artworkUri = json.optString("artworkUri", null);
				loaded.artworkUrl = json.optString("artworkUrl", null);
				loaded.aspect = json.optString("aspect", null);
				loaded.attributes = json.optString("attributes", null);
				loaded.author = json.optString("author", null);
				loaded.authors = json.optString("authors", null);
				loaded.baseExtension = json.optString("baseExtension", null);
				loaded.baseFileName = json.optString("baseFileName", null);
				loaded.basePath = json.optString("basePath", null);
				loaded.baseUrl = json.optString("baseUrl", null);
				loaded.bytesEstimated = json.optString("bytesEstimated", null);
				loaded.cacheKey = json.optString("cacheKey", null);
				loaded.category = json.optString("category", null);
				loaded.comment = json.optString("comment", null);
				loaded.copyright = json.optString("copyright", null);
				loaded.country = json.optString("country", null);
				loaded.cover = json.optString("cover", null);
				loaded.coverArt = json.optString("coverArt", null);
				loaded.coverUrl = json.optString("coverUrl", null);
				loaded.created = json.optString("created", null);
				loaded.createdBy = json.optString("createdBy", null);
				loaded.creationDate = json.optString("creationDate", null);
				loaded.creationTime = json.optString("creationTime", null);
				loaded.currentTrack = json.optString("currentTrack", null);
				loaded.data = json.optString("data", null);
				loaded.date = json.optString("date", null);
				loaded.dateCreated = json.optString("dateCreated", null);
				loaded.defaultAlbum = json.optString("defaultAlbum", null);
				loaded.defaultArtist = json.optString("defaultArtist", null);
				loaded.defaultArtUri = json.optString("defaultArtUri", null);
				loaded.defaultArtwork = json.optString("defaultArtwork", null);
				loaded.defaultDescription = json.optString("defaultDescription", null);
				loaded.defaultTitle = json.optString("defaultTitle", null);
				loaded.defaultTrackType = json.optString("defaultTrackType", null);
				loaded.description = json.optString("description", null);
				loaded.descriptions = json.optString("descriptions", null);
				loaded.descriptionSource = json.optString("descriptionSource", null);
				loaded.descriptionUrl = json.optString("descriptionUrl", null);
				loaded.destination = json.optString("destination", null);
				loaded.details = json.optString("details", null);
				loaded.deviceHydrator = json.optString("deviceHydrator", null);
				loaded.diskUrl = json.optString("diskUrl", null);
				loaded.downloadDiskUrl = json.optString("downloadDiskUrl", null);
				loaded.expand = json.optString("expand", null);
				loaded.expandedPlaylistEntries = json.optString("expandedPlaylistEntries", null);
				loaded.expandedTracks = json.optString("expandedTracks", null);
				loaded.extra = json.optString("extra", null);
				loaded.extras = json.optString("extras", null);
				loaded.files = json.optString("files", null);
				loaded.filters = json.optString("filters", null);
				loaded.flags = json.optString("flags", null);
				loaded.folder = json.optString("folder", null);
				loaded.format = json.optString("format", null);
				loaded.genre = json.optString("genre", null);
				loaded.header = json.optString("header", null);
				loaded.homepage = json.optString("homepage", null);
				loaded.idPrefix = json.optString("idPrefix", null);
				loaded.imageName = json.optString("imageName", null);
				loaded.imagePath = json.optString("imagePath", null);
				loaded.imageUri = json.optString("imageUri", null);
				loaded.imageUrl = json.optString("imageUrl", null);
				loaded.infoUrl = json.optString("infoUrl", null);
				loaded.items = json.optString("items", null);
				loaded.language = json.optString("language", null);
				loaded.lastModified = json.optString("lastModified", null);
				loaded.lastTrack = json.optString("lastTrack", null);
				loaded.lastUpdated = json.optString("lastUpdated", null);
				loaded.link = json.optString("link", null);
				loaded.locale = json.optString("locale", null);
				loaded.localPathPrefix = json.optString("localPathPrefix", null);
				loaded.localUrlPrefix = json.optString("localUrlPrefix", null);
				loaded.location = json.optString("location", null);
				loaded.logo = json.optString("logo", null);
				loaded.logoUri = json.optString("logoUri", null);
				loaded.logoUriAtStart = json.optString("logoUriAtStart", null);
				loaded.logoUrl = json.optString("logoUrl", null);
				loaded.manualPlaylistEntries = json.optString("manualPlaylistEntries", null);
				loaded.manualTracks = json.optString("manualTracks", null);
				loaded.metadata = json.optString("metadata", null);
				loaded.mode = json.optString("mode", null);
				loaded.modificationTime = json.optString("modificationTime", null);
				loaded.modified = json.optString("modified", null);
				loaded.name = json.optString("name", null);
				loaded.namePrefix = json.optString("namePrefix", null);
				loaded.networkHydrator = json.optString("networkHydrator", null);
				loaded.notes = json.optString("notes", null);
				loaded.options = json.optString("options", null);
				loaded.password = json.optString("password", null);
				loaded.playbackPosition = json.optString("playbackPosition", null);
				loaded.playlistImageUrl = json.optString("playlistImageUrl", null);
				loaded.position = json.optString("position", null);
				loaded.repeat = json.optString("repeat", null);
				loaded.repeatMode = json.optString("repeatMode", null);
				loaded.resourceId = json.optString("resourceId", null);
				loaded.settings = json.optString("settings", null);
				loaded.shuffle = json.optString("shuffle", null);
				loaded.shuffleMode = json.optString("shuffleMode", null);
				loaded.songsDirDataSource = json.optString("songsDirDataSource", null);
				loaded.sortOrder = json.optString("sortOrder", null);
				loaded.source = json.optString("source", null);
				loaded.sourceUrl = json.optString("sourceUrl", null);
				loaded.subgenres = json.optString("subgenres", null);
				loaded.subtitle = json.optString("subtitle", null);
				loaded.time = json.optString("time", null);
				loaded.timeZone = json.optString("timeZone", null);
				loaded.titles = json.optString("titles", null);
				loaded.titleSource = json.optString("titleSource", null);
				loaded.titleUrl = json.optString("titleUrl", null);
				loaded.trackBasePath = json.optString("trackBasePath", null);
				loaded.trackDescriptions = json.optString("trackDescriptions", null);
				loaded.trackFileSuffix = json.optString("trackFileSuffix", null);
				loaded.trackPackagePrefix = json.optString("trackPackagePrefix", null);
				loaded.tracksMap = json.optString("tracksMap", null);
				loaded.trackSource = json.optString("trackSource", null);
				loaded.trackTitles = json.optString("trackTitles", null);
				loaded.trackType = json.optString("trackType", null);
				loaded.trackTypes = json.optString("trackTypes", null);
				loaded.trackUrls = json.optString("trackUrls", null);
				loaded.type = json.optString("type", null);
				loaded.typeSource = json.optString("typeSource", null);
				loaded.typeUrl = json.optString("typeUrl", null);
				loaded.url = json.optString("url", null);
				loaded.userAgent = json.optString("userAgent", null);
				loaded.useResources = json.optString("useResources", null);
				loaded.userName = json.optString("userName", null);
				loaded.uuid = json.optString("uuid", null);
				loaded.version = json.optString("version", null);
				loaded.vhostDataSources = json.optString("vhostDataSources", null);
				loaded.vhostId = json.optString("vhostId", null);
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
				json.put("album", playlist.album);
				json.put("albumArtFilename", playlist.albumArtFilename);
				json.put("albumArtUrl", playlist.albumArtUrl);
				json.put("albumDescription", playlist.albumDescription);
				json.put("albumTitle", playlist.albumTitle);
				json.put("altDiskUrl", playlist.altDiskUrl);
				json.put("artist", playlist.artist);
				json.put("artwork", playlist.artwork);
				json.put("artworkUri", playlist.artworkUri);
				json.put("artworkUrl", playlist.artworkUrl);
				json.put("aspect", playlist.aspect);
				json.put("attributes", playlist.attributes);
				json.put("author", playlist.author);
				json.put("authors", playlist.authors);
				json.put("baseExtension", playlist.baseExtension);
				json.put("baseFileName", playlist.baseFileName);
				json.put("basePath", playlist.basePath);
				json.put("baseUrl", playlist.baseUrl);
				json.put("bytesEstimated", playlist.bytesEstimated);
				json.put("cacheKey", playlist.cacheKey);
				json.put("category", playlist.category);
				json.put("comment", playlist.comment);
				json.put("copyright", playlist.copyright);
				json.put("country", playlist.country);
				json.put("cover", playlist.cover);
				json.put("coverArt", playlist.coverArt);
				json.put("coverUrl", playlist.coverUrl);
				json.put("created", playlist.created);
				json.put("createdBy", playlist.createdBy);
				json.put("creationDate", playlist.creationDate);
				json.put("creationTime", playlist.creationTime);
				json.put("currentTrack", playlist.currentTrack);
				json.put("data", playlist.data);
				json.put("date", playlist.date);
				json.put("dateCreated", playlist.dateCreated);
				json.put("defaultAlbum", playlist.defaultAlbum);
				json.put("defaultArtist", playlist.defaultArtist);
				json.put("defaultArtUri", playlist.defaultArtUri);
				json.put("defaultArtwork", playlist.defaultArtwork);
				json.put("defaultDescription", playlist.defaultDescription);
				json.put("defaultTitle", playlist.defaultTitle);
				json.put("defaultTrackType", playlist.defaultTrackType);
				json.put("description", playlist.description);
				json.put("descriptions", playlist.descriptions);
				json.put("descriptionSource", playlist.descriptionSource);
				json.put("descriptionUrl", playlist.descriptionUrl);
				json.put("destination", playlist.destination);
				json.put("details", playlist.details);
				json.put("deviceHydrator", playlist.deviceHydrator);
				json.put("diskUrl", playlist.diskUrl);
				json.put("downloadDiskUrl", playlist.downloadDiskUrl);
				json.put("expand", playlist.expand);
				json.put("expandedPlaylistEntries", playlist.expandedPlaylistEntries);
				json.put("expandedTracks", playlist.expandedTracks);
				json.put("extra", playlist.extra);
				json.put("extras", playlist.extras);
				json.put("files", playlist.files);
				json.put("filters", playlist.filters);
				json.put("flags", playlist.flags);
				json.put("folder", playlist.folder);
				json.put("format", playlist.format);
				json.put("genre", playlist.genre);
				json.put("header", playlist.header);
				json.put("homepage", playlist.homepage);
				json.put("idPrefix", playlist.idPrefix);
				json.put("imageName", playlist.imageName);
				json.put("imagePath", playlist.imagePath);
				json.put("imageUri", playlist.imageUri);
				json.put("imageUrl", playlist.imageUrl);
				json.put("infoUrl", playlist.infoUrl);
				json.put("items", playlist.items);
				json.put("language", playlist.language);
				json.put("lastModified", playlist.lastModified);
				json.put("lastTrack", playlist.lastTrack);
				json.put("lastUpdated", playlist.lastUpdated);
				json.put("link", playlist.link);
				json.put("locale", playlist.locale);
				json.put("localPathPrefix", playlist.localPathPrefix);
				json.put("localUrlPrefix", playlist.localUrlPrefix);
				json.put("location", playlist.location);
				json.put("logo", playlist.logo);
				json.put("logoUri", playlist.logoUri);
				json.put("logoUriAtStart", playlist.logoUriAtStart);
				json.put("logoUrl", playlist.logoUrl);
				json.put("manualPlaylistEntries", playlist.manualPlaylistEntries);
				json.put("manualTracks", playlist.manualTracks);
				json.put("metadata", playlist.metadata);
				json.put("mode", playlist.mode);
				json.put("modificationTime", playlist.modificationTime);
				json.put("modified", playlist.modified);
				json.put("name", playlist.name);
				json.put("namePrefix", playlist.namePrefix);
				json.put("networkHydrator", playlist.networkHydrator);
				json.put("notes", playlist.notes);
				json.put("options", playlist.options);
				json.put("password", playlist.password);
				json.put("playbackPosition", playlist.playbackPosition);
				json.put("playlistImageUrl", playlist.playlistImageUrl);
				json.put("position", playlist.position);
				json.put("repeat", playlist.repeat);
				json.put("repeatMode", playlist.repeatMode);
				json.put("resourceId", playlist.resourceId);
				json.put("settings", playlist.settings);
				json.put("shuffle", playlist.shuffle);
				json.put("shuffleMode", playlist.shuffleMode);
				json.put("songsDirDataSource", playlist.songsDirDataSource);
				json.put("sortOrder", playlist.sortOrder);
				json.put("source", playlist.source);
				json.put("sourceUrl", playlist.sourceUrl);
				json.put("subgenres", playlist.subgenres);
				json.put("subtitle", playlist.subtitle);
				json.put("time", playlist.time);
				json.put("timeZone", playlist.timeZone);
				json.put("titles", playlist.titles);
				json.put("titleSource", playlist.titleSource);
				json.put("titleUrl", playlist.titleUrl);
				json.put("trackBasePath", playlist.trackBasePath);
				json.put("trackDescriptions", playlist.trackDescriptions);
				json.put("trackFileSuffix", playlist.trackFileSuffix);
				json.put("trackPackagePrefix", playlist.trackPackagePrefix);
				json.put("tracksMap", playlist.tracksMap);
				json.put("trackSource", playlist.trackSource);
				json.put("trackTitles", playlist.trackTitles);
				json.put("trackType", playlist.trackType);
				json.put("trackTypes", playlist.trackTypes);
				json.put("trackUrls", playlist.trackUrls);
				json.put("type", playlist.type);
				json.put("typeSource", playlist.typeSource);
				json.put("typeUrl", playlist.typeUrl);
				json.put("url", playlist.url);
				json.put("userAgent", playlist.userAgent);
				json.put("useResources", playlist.useResources);
				json.put("userName", playlist.userName);
				json.put("uuid", playlist.uuid);
				json.put("version", playlist.version);
				json.put("vhostDataSources", playlist.vhostDataSources);
				json.put("vhostId", playlist.vhostId);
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
		String album;
		String albumArtFilename;
		String albumArtUrl;
		String albumDescription;
		String albumTitle;
		String altDiskUrl;
		String artist;
		String artwork;
		String artworkUri;
		String artworkUrl;
		String aspect;
		String attributes;
		String author;
		String authors;
		String baseExtension;
		String baseFileName;
		String basePath;
		String baseUrl;
		String bytesEstimated;
		String cacheKey;
		String category;
		String comment;
		String copyright;
		String country;
		String cover;
		String coverArt;
		String coverUrl;
		String created;
		String createdBy;
		String creationDate;
		String creationTime;
		String currentTrack;
		String data;
		String date;
		String dateCreated;
		String defaultAlbum;
		String defaultArtist;
		String defaultArtUri;
		String defaultArtwork;
		String defaultDescription;
		String defaultTitle;
		String defaultTrackType;
		String description;
		String descriptions;
		String descriptionSource;
		String descriptionUrl;
		String destination;
		String details;
		String deviceHydrator;
		String diskUrl;
		String downloadDiskUrl;
		String expand;
		String expandedPlaylistEntries;
		String expandedTracks;
		String extra;
		String extras;
		String files;
		String filters;
		String flags;
		String folder;
		String format;
		String genre;
		String header;
		String homepage;
		String idPrefix;
		String imageName;
		String imagePath;
		String imageUri;
		String imageUrl;
		String infoUrl;
		String items;
		String language;
		String lastModified;
		String lastTrack;
		String lastUpdated;
		String link;
		String locale;
		String localPathPrefix;
		String localUrlPrefix;
		String location;
		String logo;
		String logoUri;
		String logoUriAtStart;
		String logoUrl;
		String manualPlaylistEntries;
		String manualTracks;
		String metadata;
		String mode;
		String modificationTime;
		String modified;
		String name;
		String namePrefix;
		String networkHydrator;
		String notes;
		String options;
		String password;
		String playbackPosition;
		String playlistImageUrl;
		String position;
		String repeat;
		String repeatMode;
		String resourceId;
		String settings;
		String shuffle;
		String shuffleMode;
		String songsDirDataSource;
		String sortOrder;
		String source;
		String sourceUrl;
		String subgenres;
		String subtitle;
		String time;
		String timeZone;
		String titles;
		String titleSource;
		String titleUrl;
		String trackBasePath;
		String trackDescriptions;
		String trackFileSuffix;
		String trackPackagePrefix;
		String tracksMap;
		String trackSource;
		String trackTitles;
		String trackType;
		String trackTypes;
		String trackUrls;
		String type;
		String typeSource;
		String typeUrl;
		String url;
		String userAgent;
		String useResources;
		String userName;
		String uuid;
		String version;
		String vhostDataSources;
		String vhostId;
		String website;
		private volatile boolean cancelled;
		private volatile boolean running;
		private volatile boolean started;
		/** The tracks to build from; a service may hand it those of the playlist it expands. */
		List<Track> tracks = new ArrayList<Track>();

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
			playlist.album = album;
			playlist.albumArtFilename = albumArtFilename;
			playlist.albumArtUrl = albumArtUrl;
			playlist.albumDescription = albumDescription;
			playlist.albumTitle = albumTitle;
			playlist.altDiskUrl = altDiskUrl;
			playlist.artist = artist;
			playlist.artwork = artwork;
			playlist.artworkUri = artworkUri;
			playlist.artworkUrl = artworkUrl;
			playlist.aspect = aspect;
			playlist.attributes = attributes;
			playlist.author = author;
			playlist.authors = authors;
			playlist.baseExtension = baseExtension;
			playlist.baseFileName = baseFileName;
			playlist.basePath = basePath;
			playlist.baseUrl = baseUrl;
			playlist.bytesEstimated = bytesEstimated;
			playlist.cacheKey = cacheKey;
			playlist.category = category;
			playlist.comment = comment;
			playlist.copyright = copyright;
			playlist.country = country;
			playlist.cover = cover;
			playlist.coverArt = coverArt;
			playlist.coverUrl = coverUrl;
			playlist.created = created;
			playlist.createdBy = createdBy;
			playlist.creationDate = creationDate;
			playlist.creationTime = creationTime;
			playlist.currentTrack = currentTrack;
			playlist.data = data;
			playlist.date = date;
			playlist.dateCreated = dateCreated;
			playlist.defaultAlbum = defaultAlbum;
			playlist.defaultArtist = defaultArtist;
			playlist.defaultArtUri = defaultArtUri;
			playlist.defaultArtwork = defaultArtwork;
			playlist.defaultDescription = defaultDescription;
			playlist.defaultTitle = defaultTitle;
			playlist.defaultTrackType = defaultTrackType;
			playlist.description = description;
			playlist.descriptions = descriptions;
			playlist.descriptionSource = descriptionSource;
			playlist.descriptionUrl = descriptionUrl;
			playlist.destination = destination;
			playlist.details = details;
			playlist.deviceHydrator = deviceHydrator;
			playlist.diskUrl = diskUrl;
			playlist.downloadDiskUrl = downloadDiskUrl;
			playlist.expand = expand;
			playlist.expandedPlaylistEntries = expandedPlaylistEntries;
			playlist.expandedTracks = expandedTracks;
			playlist.extra = extra;
			playlist.extras = extras;
			playlist.files = files;
			playlist.filters = filters;
			playlist.flags = flags;
			playlist.folder = folder;
			playlist.format = format;
			playlist.genre = genre;
			playlist.header = header;
			playlist.homepage = homepage;
			playlist.idPrefix = idPrefix;
			playlist.imageName = imageName;
			playlist.imagePath = imagePath;
			playlist.imageUri = imageUri;
			playlist.imageUrl = imageUrl;
			playlist.infoUrl = infoUrl;
			playlist.items = items;
			playlist.language = language;
			playlist.lastModified = lastModified;
			playlist.lastTrack = lastTrack;
			playlist.lastUpdated = lastUpdated;
			playlist.link = link;
			playlist.locale = locale;
			playlist.localPathPrefix = localPathPrefix;
			playlist.localUrlPrefix = localUrlPrefix;
			playlist.location = location;
			playlist.logo = logo;
			playlist.logoUri = logoUri;
			playlist.logoUriAtStart = logoUriAtStart;
			playlist.logoUrl = logoUrl;
			playlist.manualPlaylistEntries = manualPlaylistEntries;
			playlist.manualTracks = manualTracks;
			playlist.metadata = metadata;
			playlist.mode = mode;
			playlist.modificationTime = modificationTime;
			playlist.modified = modified;
			playlist.name = name;
			playlist.namePrefix = namePrefix;
			playlist.networkHydrator = networkHydrator;
			playlist.notes = notes;
			playlist.options = options;
			playlist.password = password;
			playlist.playbackPosition = playbackPosition;
			playlist.playlistImageUrl = playlistImageUrl;
			playlist.position = position;
			playlist.repeat = repeat;
			playlist.repeatMode = repeatMode;
			playlist.resourceId = resourceId;
			playlist.settings = settings;
			playlist.shuffle = shuffle;
			playlist.shuffleMode = shuffleMode;
			playlist.songsDirDataSource = songsDirDataSource;
			playlist.sortOrder = sortOrder;
			playlist.source = source;
			playlist.sourceUrl = sourceUrl;
			playlist.subgenres = subgenres;
			playlist.subtitle = subtitle;
			playlist.time = time;
			playlist.timeZone = timeZone;
			playlist.titles = titles;
			playlist.titleSource = titleSource;
			playlist.titleUrl = titleUrl;
			playlist.trackBasePath = trackBasePath;
			playlist.trackDescriptions = trackDescriptions;
			playlist.trackFileSuffix = trackFileSuffix;
			playlist.trackPackagePrefix = trackPackagePrefix;
			playlist.tracksMap = tracksMap;
			playlist.trackSource = trackSource;
			playlist.trackTitles = trackTitles;
			playlist.trackType = trackType;
			playlist.trackTypes = trackTypes;
			playlist.trackUrls = trackUrls;
			playlist.type = type;
			playlist.typeSource = typeSource;
			playlist.typeUrl = typeUrl;
			playlist.url = url;
			playlist.userAgent = userAgent;
			playlist.useResources = useResources;
			playlist.userName = userName;
			playlist.uuid = uuid;
			playlist.version = version;
			playlist.vhostDataSources = vhostDataSources;
			playlist.vhostId = vhostId;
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
