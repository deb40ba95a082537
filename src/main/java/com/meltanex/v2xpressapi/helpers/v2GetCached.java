/*
 * Fetches JSON from a URL on a background thread, parses it into the given class and delivers the
 * result or the error to a listener on the main thread. When v2CacheClient holds an entry for the
 * URL, that entry is parsed and no network call is made. Otherwise the response body is fetched
 * and parsed, and then stored with an expiry time. The listener must be set before execute,
 * because the worker reads it when it runs.
 */
package com.meltanex.v2xpressapi.helpers;

import android.content.Context;
import android.os.Handler;

import com.meltanex.v2xpressapi.data.FetcherBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class v2GetCached<T> {

	private v2CacheClient cacheClient;
	private Handler callBack;
	private Context mContext;
	private Class<T> classType;
	private long mExpireMS;

	public v2GetCached(Context context, Class<T> classType, long expireSec) {
		this.mContext = context;
		this.callBack = new Handler(this.mContext.getMainLooper());
		this.cacheClient = new v2CacheClient(context);
		// Seconds become milliseconds here, so 60 gives 60000, which is added to the current time
		// whenever a response is stored.
		this.mExpireMS=expireSec * 1000;
		this.classType = classType;
	}


	public void execute(final String... params) {

		new Thread(new Runnable() {
			public void run() {


				// The first parameter is both the request URL and the cache key, and any further
				// parameters are ignored.
				v2CacheItem cacheItem = cacheClient.getItem(params[0]);

				if (cacheItem != null) {

					if (onCompletedListener != null) {

						// Parsing runs on the worker thread, and only the parsed object is posted
						// to the main thread. A cached entry that no longer parses goes to onError.
						final T data;
						try {
							data = FetcherBase.getJsoner().fromJson(cacheItem.jsonData, classType);
						} catch (final RuntimeException e) {
							callBack.post(new Runnable() {
								@Override
								public void run() {
									onCompletedListener.onError(e);
								}
							});
							return;
						}
						callBack.post(new Runnable() {
							@Override
							public void run() {
								onCompletedListener.onCompleted(data);

							}
						});

					}

				} else {


					try {

						HttpURLConnection conn = FetcherBase.getClient().open(new URL(params[0]));

						InputStream is = conn.getInputStream();

						String response = new String(readFully(is), "UTF-8");

						if (onCompletedListener != null) {

							final T data = FetcherBase.getJsoner().fromJson(response, classType);
							callBack.post(new Runnable() {
								@Override
								public void run() {
									onCompletedListener.onCompleted(data);

								}
							});

						}

						// The raw response is stored even when no listener is set. When one is
						// set, the response is stored only after it parses, because a parse
						// failure jumps straight to the catch.
						v2CacheItem cache = new v2CacheItem();
						cache.expire = System.currentTimeMillis() + mExpireMS;
						cache.jsonData = response;

						cacheClient.putItem(params[0], cache);


					} catch (final Exception e) {

						if (onCompletedListener != null) {
							callBack.post(new Runnable() {
								@Override
								public void run() {

									onCompletedListener.onError(e);
								}
							});

						}
					}

				}


			}
		}).start();


	}

	private onCompletedListener<T> onCompletedListener;

	public void setOnCompletedListener(onCompletedListener<T> onCompletedListener) {
		this.onCompletedListener = onCompletedListener;
	}


	/**
	 * Reads the stream in 1024-byte chunks until read returns -1 and returns every byte read,
	 * without closing the stream.
	 */
	byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (true) {
			int count = in.read(buffer);
			if (count == -1)
				break;
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	public static interface onCompletedListener<T> {
		void onCompleted(T data);

		void onError(Exception e);

	}


}
