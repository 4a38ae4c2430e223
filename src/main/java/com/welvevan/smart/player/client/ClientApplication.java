/*
 * Initializes the shared ImageLoader singleton once for the whole process, using the library's
 * default configuration, before any screen asks it to display an image.
 */
package com.welvevan.smart.player.client;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 启动时初始化一次ImageLoader，否则displayImage会抛异常
 */
public class ClientApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

}
