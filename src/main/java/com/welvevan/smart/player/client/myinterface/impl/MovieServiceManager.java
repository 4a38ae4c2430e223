/*
 * Works as a static registry reached without binding, since onBind returns null. It holds the
 * current movie activity, which callers set, and a single process-wide MovieScreenService, so
 * every caller shares one fragment history.
 */
package com.welvevan.smart.player.client.myinterface.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welvevan.smart.player.client.deep.MovieModeScreen;
import com.welvevan.smart.player.client.myinterface.IScreenService;

public class MovieServiceManager extends Service{
	/**
	 * Stays null until setMovieModeScreen is called.
	 */
	private static MovieModeScreen movieScreen = null ;
	
	public static void setMovieModeScreen(MovieModeScreen mScreen){
		movieScreen = mScreen ;
	}
	
	public static MovieModeScreen getMovieModeScreen(){
		return movieScreen ;
	}
	
	private static final MovieScreenService screenService = new MovieScreenService();
	
	public static IScreenService getScreenService(){
		return screenService ;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
