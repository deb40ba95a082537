/*
 * Sends form-encoded values as an HTTP POST on a background thread, parses the JSON reply into the
 * given class and posts it to a listener on the main thread. With the SharedPrefence option, a
 * reply stored earlier under the same URL is delivered first through onLocalCompleted. The request
 * still runs afterwards, and its reply overwrites the stored copy. Both callbacks go through the
 * same main-thread Handler, so the stored result always arrives before the fresh one.
 */
package com.meltanex.v2xpressapi.helpers;

import android.content.Context;
import android.os.Handler;

import com.meltanex.v2xpressapi.data.FetcherBase;
import com.meltanex.v2xpressapi.enums.LocalLoadOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class v2Post<T> {
	private Context mContext;
	private LocalLoadOptions mOptions;
	private Handler callBack;
	private List<NameValuePair> mValues;
	private Class<T> classType;

	public v2Post(Context context, LocalLoadOptions options, Class<T> classType,List<NameValuePair> values) {
		this.mContext = context;
		this.mOptions=options;
		this.callBack=new Handler(this.mContext.getMainLooper());
		this.mValues=values;
		this.classType=classType;
	}


	public void execute(final String... params) {

		new Thread(new Runnable() {
			public void run() {

				// Only SharedPrefence reads a stored copy first, and any other option goes
				// straight to the request.
				switch (mOptions){

					case SharedPrefence:

						loadSharedPrefence(params[0]);
						break;

				}


				try {



					String param="";

					// Builds name=value pairs joined by &, encoding only the values as UTF-8. For
					// example, a = "x y" and b = "1" give a=x+y&b=1. Pairs with a null value are
					// left out.
					if(mValues!=null) {
						for (int i = 0; i < mValues.size(); i++) {
							if(mValues.get(i).getValue()!=null) {
								param += mValues.get(i).getName() + "=" + URLEncoder.encode(mValues.get(i).getValue(), "UTF-8");
								if (i < mValues.size() - 1)
									param += "&";
							}
						}
					}


					HttpURLConnection conn = FetcherBase.getClient().open(new URL(params[0]));

					conn.setRequestMethod("POST");



					OutputStream out = conn.getOutputStream();
					out.write(param.getBytes("UTF-8"));
					out.close();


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


					// The raw reply is stored only after a successful read. When a listener is
					// set, a reply that fails to parse jumps to the catch and is not stored.
					if(mOptions==LocalLoadOptions.SharedPrefence){
						FetcherBase.setLocalJson(mContext, params[0], response);
					}

				} catch (final Exception e) {

					if(onCompletedListener!=null){
						callBack.post(new Runnable() {
							@Override
							public void run() {
									onCompletedListener.onError(e);
							}
						});

					}
				}


			}
		}).start();



	}

	private void loadSharedPrefence(String url){

		// "~" marks that no entry is stored, so a stored value equal to "~" is treated as absent.
		String json=FetcherBase.getLocalJson(mContext, url, "~");

		if(!json.equals("~")){

			if(onCompletedListener!=null){

				final T data;
				try {
					data = FetcherBase.getJsoner().fromJson(json, classType);
				} catch (final RuntimeException e) {
					// A stored copy that no longer parses goes to onError; the post still runs and
					// replaces it.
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
						onCompletedListener.onLocalCompleted(data);

					}
				});

			}

		}


	}



	private onCompletedListener<T> onCompletedListener;

	public void setOnCompletedListener(onCompletedListener<T> onCompletedListener){
		this.onCompletedListener=onCompletedListener;
	}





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

	public static interface onCompletedListener<T>{
		void onCompleted(T data);
		void onLocalCompleted(T data);
		void onError(Exception e);

	}

}
