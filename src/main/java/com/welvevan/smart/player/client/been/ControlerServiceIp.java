/*
 * Stores and loads the controller server address as a string in a private SharedPreferences file
 * under a single key. A built-in default is returned when nothing has been saved, and surrounding
 * whitespace is trimmed on both read and write.
 */
package com.welvevan.smart.player.client.been;

import android.content.Context;
import android.content.SharedPreferences;

public class ControlerServiceIp {
	
	private static final String CONTROLER_SERVER_IP_XML = "controler_server_ip_xml";
	
	private static final String CONTROLER_SERVER_IP = "controler_server_ip";
	
	private static final String DEFAULT_CONTROLER_IP = "192.168.1.3";
	
	public static String getControlerServerIp(Context mContext) {
		
		SharedPreferences mPref = mContext.getSharedPreferences(CONTROLER_SERVER_IP_XML,Context.MODE_PRIVATE);
		
		String ip = mPref.getString(CONTROLER_SERVER_IP, DEFAULT_CONTROLER_IP);
		
		return ip.trim();
		
	}
	
	public static void persistControlerServerIp(Context mContext, String mControlerServerIp) {
		
		SharedPreferences mPref = mContext.getSharedPreferences(CONTROLER_SERVER_IP_XML,Context.MODE_PRIVATE);
		
		// commit() writes synchronously; a null address throws NullPointerException at trim()
		// before anything is stored.
		mPref.edit().putString(CONTROLER_SERVER_IP, mControlerServerIp.trim()).commit();
		
	}

}
