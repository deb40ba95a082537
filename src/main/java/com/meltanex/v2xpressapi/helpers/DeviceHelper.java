/*
 * Reads the device's Settings.Secure ANDROID_ID string through the given context's content
 * resolver.
 */
package com.meltanex.v2xpressapi.helpers;

import android.content.Context;
import android.provider.Settings;

public class DeviceHelper{
    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
