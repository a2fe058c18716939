package com.jalretor.del.ecuador;

/**
 * A playlist of stations and tracks.
 */
public class Playlist {
	String id;
	String title;
}
