package com.meltanex.v2xpressapi.helpers;

import android.content.Context;
import android.os.Handler;

import com.meltanex.v2xpressapi.data.FetcherBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into the app's internal files directory. The file name is the URL with '/'
 * replaced by '+', and an existing file with that name is returned without any download.
 */
public class v2GetFile {


	private Handler callback;
	private Context mContext;
	private String mSecret=null;
	private Thread thread;

	public v2GetFile(Context context) {
		this.mContext = context;
		this.callback = new Handler(this.mContext.getMainLooper());

	}

	public v2GetFile(Context context,String secretKey) {
		this.mContext = context;
		this.callback = new Handler(this.mContext.getMainLooper());
		mSecret=secretKey;
	}



	private boolean loadLocalFile(String url) {

		boolean result = false;

		try {

		final File file= new File(this.mContext.getFilesDir(), url.replace("/", "+"));

		if (file.exists()) {
			if (this.onCompletedListener != null) {
					this.callback.post(new Runnable() {
						@Override
						public void run() {
							if (!thread.isInterrupted()) {
								v2GetFile.this.onCompletedListener.onCompleted(file);

							}
						}
					});
				}
				result = true;
			}

		} catch (Exception e) {

		}
		return result;

	}

	private onCompletedListener onCompletedListener;

	public void setOnCompletedListener(onCompletedListener onCompletedListener) {
		this.onCompletedListener = onCompletedListener;
	}

	/**
	 * Interruption only suppresses the posted onCompleted callbacks. Before execute, thread is
	 * null and the resulting exception is swallowed.
	 */
	public void cancel(){
		try{
			thread.interrupt();
		}catch(Exception ex){}

	}

	public void execute(final String... params) {

		this.thread = new Thread(new Runnable() {
			public void run() {

				if (!loadLocalFile(params[0])) {

					long downloadedSize = 0;
					String url = params[0];
					String partName = url.replace("/", "+") + ".part";

					int times = 1;

					int index = 0;

					// Parts are 10 MiB, that is 10485760 bytes. Each part is a separate request
					// whose Range starts at the bytes already received.
					float maxPart = 10 * 1024 * 1024;
					long fileSize = 0;

					try {

						callback.post(new Runnable() {
							@Override
							public void run() {
								if (onCompletedListener != null)
									onCompletedListener.onDownloadStarted();
							}
						});

						do{
						HttpURLConnection conn = FetcherBase.getClient().open(new URL(url));
							if(mSecret!=null)
								conn.setRequestProperty("Authorization",String.format("Basic %s",mSecret));


							conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");


							InputStream is = conn.getInputStream();

							if (index == 0) {


								// The total size comes only from the first response, and times =
								// ceil(size / maxPart). For example, 25 MiB gives 3 requests. An
								// unknown length of -1 or 0 gives times 0, and the do-while runs
								// once, reading the whole body.
								fileSize = conn.getContentLength();
								times = (int) Math.ceil(fileSize / maxPart);
							}
							int internalDownloadedSize = 0;

							ByteArrayOutputStream out = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							while (true) {
								int count = is.read(buffer);
								if (count == -1)
									break;

								downloadedSize += count;
								internalDownloadedSize += count;
								out.write(buffer, 0, count);

								if (onCompletedListener != null && fileSize != 0) {
									// This is called on the worker thread, not posted to the main
									// thread. It reports a percentage of the first response's
									// length.
									onCompletedListener.onProgressChange(100 * ((downloadedSize * 1.0f) / fileSize));
								}
								// A part can overshoot maxPart by up to one buffer of 1023 bytes.
								// The next Range starts at the exact downloadedSize, so nothing is
								// skipped or repeated. Without a known size there is no next part.
								if (fileSize > 0 && internalDownloadedSize >= maxPart)
									break;

							}

							byte[] bufferToWrite = out.toByteArray();

							// Parts go to a ".part" file, the first one replacing any left by an
							// earlier run and MODE_APPEND adding the others to its end. Only a
							// complete file takes the name that loadLocalFile looks for.
							FileOutputStream fos = mContext.openFileOutput(partName,
									index == 0 ? Context.MODE_PRIVATE : Context.MODE_APPEND);
							try {
								fos.write(bufferToWrite);
							} finally {
								fos.close();
							}


							conn.disconnect();

							index++;

						}while (index < times) ;

						if (!new File(mContext.getFilesDir(), partName).renameTo(new File(mContext.getFilesDir(), url.replace("/", "+"))))
							throw new IOException("The downloaded file could not be renamed");

						if (onCompletedListener != null) {
							callback.post(new Runnable() {
								@Override
								public void run() {

									if (!thread.isInterrupted()) {
										onCompletedListener.onCompleted(new File(mContext.getFilesDir(), url.replace("/", "+")));

									}
								}
							});
						}


					} catch (final Exception e) {

						try{
							// A failed download removes the partial file.
							new File(mContext.getFilesDir(), partName).delete();
						}catch(Exception ex){}

						callback.post(new Runnable() {
							@Override
							public void run() {
								if (onCompletedListener != null)
									onCompletedListener.onError(e);
							}
						});


					}

				}


			}
		});

		this.thread.start();


	}

	byte[] readFully(InputStream in, long fileSize) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		long downloadedSize = 0;
		while (true) {
			int count = in.read(buffer);
			if (count == -1)
				break;

			downloadedSize += count;
			out.write(buffer, 0, count);

			if (onCompletedListener != null && fileSize != 0) {
				onCompletedListener.onProgressChange(100 * ((downloadedSize * 1.0f) / fileSize));
			}

		}
		return out.toByteArray();
	}


	public static interface onCompletedListener {
		void onCompleted(File data);

		void onProgressChange(float percentDone);

		void onDownloadStarted();

		void onError(Exception e);


	}


}
