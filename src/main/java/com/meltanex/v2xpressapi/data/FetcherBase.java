/*
 * Process-wide helpers kept in static fields and built when the class loads. String values are
 * stored in one private preferences file under caller-chosen keys. Every caller shares one Gson
 * and one OkHttp client. Bitmaps go in an LRU cache whose capacity is counted in bytes, not
 * entries.
 */
package com.meltanex.v2xpressapi.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

/**
 * Shared pieces of the helpers: one preferences file for stored JSON, one Gson, one HTTP client
 * and one in-memory bitmap cache sized in bytes.
 */
public class FetcherBase {
    private static final String PREFERENCES = "v2xpressapi";

    private static final Gson jsoner = new Gson();
    private static final OkHttpClient client = new OkHttpClient();

    // An eighth of the heap, in bytes.
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        // Measuring each entry by its byte count is what turns the constructor's capacity into a
        // byte budget: with a 256 MB heap the cache holds 32 MB, and a put that goes past that
        // evicts the least recently used bitmaps first.
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getLocalJson(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setLocalJson(Context context, String key, String value) {
        // commit writes to disk before returning, so any later read sees the value.
        preferences(context).edit().putString(key, value).commit();
    }

    public static Gson getJsoner() {
        return jsoner;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }
}
