/*
 * Stores and loads the song server address in its own private SharedPreferences file, kept apart
 * from the controller address. A built-in default is used when nothing is saved, and whitespace is
 * trimmed on both read and write.
 */
package com.welvevan.smart.player.client.been;

import android.content.Context;
import android.content.SharedPreferences;

public class SongServiceIp {
	
	private static final String SONG_SERVER_IP_XML = "song_server_ip_xml";
	
	private static final String SONG_SERVER_IP = "song_server_ip";
	
	private static final String DEFAULT_SERVER_IP = "192.168.1.4";
	
	public static String getSongServerIp(Context mContext) {
		
		SharedPreferences mPref = mContext.getSharedPreferences(SONG_SERVER_IP_XML,Context.MODE_PRIVATE);
		
		String ip = mPref.getString(SONG_SERVER_IP, DEFAULT_SERVER_IP);
		
		return ip.trim();
		
	}
	
	public static void persistSongServerIp(Context mContext, String mSongServerIp) {
		
		SharedPreferences mPref = mContext.getSharedPreferences(SONG_SERVER_IP_XML,Context.MODE_PRIVATE);
		
		// commit() writes synchronously; null input throws NullPointerException at trim().
		mPref.edit().putString(SONG_SERVER_IP, mSongServerIp.trim()).commit();
		
	}

}
