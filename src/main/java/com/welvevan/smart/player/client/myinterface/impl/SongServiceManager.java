/*
 * Works as a static registry reached without binding, since onBind returns null. It holds the
 * current song activity, which callers set, and a single process-wide SongScreenService, so every
 * caller shares one history.
 */
package com.welvevan.smart.player.client.myinterface.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welvevan.smart.player.client.deep.SongModeScreen;
import com.welvevan.smart.player.client.myinterface.IScreenService;

public class SongServiceManager extends Service{
	/**
	 * Stays null until setSongModeScreen is called.
	 */
	private static SongModeScreen modeScreen = null ;
	
	public static void setSongModeScreen(SongModeScreen mScreen){
		modeScreen = mScreen ;
	}
	
	public static SongModeScreen getSongModeScreen(){
		return modeScreen ;
	}
	
	private static final SongScreenService screenService = new SongScreenService();
	
	public static IScreenService getScreenService(){
		return screenService ;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
