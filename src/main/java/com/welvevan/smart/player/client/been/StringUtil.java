/*
 * Shared string and int constants: an asset path prefix for singer photos, two database path
 * strings, pieces of a server URL, keys naming objects and screen-refresh events, and two query
 * codes.
 */
package com.welvevan.smart.player.client.been;

public class StringUtil {
	
	public static final String SINGER_PHOTO = "assets://singers/";
	
	public static final String DB_PATH = "path=mnt/sata/SOFMIT_DBBSM.db";
	
	public static final String MOVIE_DB_PATH  = "path=mnt/sata1/media.db";
	
	public static final String SERVER_HTTP = "http://";
	
	/**
	 * Begins with a colon and a port number and ends with a slash, so it fits after a host and
	 * before a resource name.
	 */
	public static final String SERVER_CODE = ":8080/WelveVanServer/";
	
	public static final String OBJECT = "object";
	
	public static final String POINT_SONG = "point_song";
	
	public static final String TOP_POINT = "top_point";
	
	public static final String DET_POINT = "det_point";
	
	public static final String DOWNLOAD_SONG = "download_song";
	
	public static final String TOP_DOWNLOAD = "top_download";
	
	public static final String DET_DOWNLOAD = "det_download";
	
	public static final String DET_SCREEN_FRESH = "det_screen_fresh";
	
	public static final String DET_CLOUND_FRESH = "det_clound_fresh";
	
	public static final String SCREEN_FRESH = "screen_fresh";
	
	public static final String DOWNLOAD_SCREEN_FRESH = "download_screen_fresh";
	
	public static final String POINT_SCREEN_FRESH = "point_screen_fresh";
	
	public static final String ALL_APPLICATION = "all_application";
	
	public static final String APPLICATION_OPEN = "application_open";
	
	public static final String MOVIE_DEMAND = "movie_demand";
	
	public static final String PRIORITY_SONG = "priority_song";
	
	/**
	 * 10000 and 10001 lie above every code in Commands, whose highest is 2303, so the two sets
	 * cannot collide.
	 */
	public static final int INIT_QUERY = 10000;
	
	public static final int PAGE_INIT_QUERY = 10001;
}
