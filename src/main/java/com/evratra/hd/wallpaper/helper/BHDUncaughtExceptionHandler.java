/*
 * Logs every uncaught exception with the class name of the activity last given to build, or a
 * fixed text when none was given. It then passes the same thread and throwable to whichever
 * default handler was installed when this instance was constructed, so the earlier crash handling
 * still runs.
 */
package com.evratra.hd.wallpaper.helper;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with the activity it happened under, then hands it on to the
 * handler that was the default when this one was made.
 */
public class BHDUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mPreviousHandler;
	private Activity mActivity;

	public BHDUncaughtExceptionHandler() {
		mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void build(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("BHD", "Uncaught exception in "
				+ (mActivity != null ? mActivity.getClass().getName() : "no activity"), ex);
		// Null when no default handler existed at construction; the exception is then only logged.
		if (mPreviousHandler != null) {
			mPreviousHandler.uncaughtException(thread, ex);
		}
	}
}
