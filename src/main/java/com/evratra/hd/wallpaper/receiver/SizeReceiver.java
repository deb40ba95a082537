/*
 * Reapplies stored wallpaper dimensions when this broadcast arrives. It reads the last saved width
 * and height from Fetcher and suggests them to the WallpaperManager.
 */
package com.evratra.hd.wallpaper.receiver;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evratra.hd.wallpaper.data.Fetcher;

public class SizeReceiver extends BroadcastReceiver{
    @Override
	public void onReceive(Context context, Intent intent) {
        try {
            int[] dimens = Fetcher.getLastSettedSize(context);
            // A null result, or a zero width or height, means nothing usable is stored, so no
            // suggestion is made.
            if (dimens != null && dimens[0] != 0 && dimens[1] != 0) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                wallpaperManager.suggestDesiredDimensions(dimens[0], dimens[1]);
            }
        } catch (Exception ex) {
            Log.e("Size Receiver", ex.getMessage());
        }
    }
}
