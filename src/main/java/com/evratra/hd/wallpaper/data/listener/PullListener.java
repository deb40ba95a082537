/*
 * Callback pair the fragments implement to show and hide their progress image.
 */
package com.evratra.hd.wallpaper.data.listener;

@SuppressWarnings("unused")
public interface PullListener {
	void pullStarted();
	
	void pullEnded();
}
