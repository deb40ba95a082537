/*
 * Installs one BHDUncaughtExceptionHandler as the process-wide default handler for uncaught
 * exceptions when the application starts, before any activity runs.
 */
package com.evratra.hd.wallpaper;

import android.app.Application;

import com.evratra.hd.wallpaper.helper.BHDUncaughtExceptionHandler;

public class BHDApplication extends Application {

	BHDUncaughtExceptionHandler handler = new BHDUncaughtExceptionHandler();
	
	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

}
