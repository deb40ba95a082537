/*
 * Downloads a URL and decodes it into a bitmap on a background thread with no local file storage,
 * posting the result or error to the listener through a Handler on the main looper. execute stores
 * its thread in a field and returns it. cancel interrupts that thread, and a success callback is
 * skipped if the thread reports being interrupted when the post runs. Errors are posted whether or
 * not the request was cancelled.
 */
package com.meltanex.v2xpressapi.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.meltanex.v2xpressapi.data.FetcherBase;
import com.meltanex.v2xpressapi.data.ImageReturnValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class v2GetBitmapNoCache {
    public interface onCompletedListener {
        void onCompleted(ImageReturnValue image);
        void onError(Exception error);
    }

    private Handler callback;
    private onCompletedListener onCompletedListener;
    /**
     * Only the latest execute's thread is kept, so cancel reaches just that one.
     */
    private Thread thread;

    public v2GetBitmapNoCache(Context context) {
        callback = new Handler(context.getMainLooper());
    }

    public void setOnCompletedListener(onCompletedListener onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    public void cancel() {
        try {
            // Before the first execute the field is null; the resulting NullPointerException is
            // caught, so cancel then does nothing.
            thread.interrupt();

        } catch (Exception e) {
        }
    }

    public Thread execute(final String... params) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(params[0]);
                    HttpURLConnection conn = FetcherBase.getClient().open(url);
                    InputStream inputStream = conn.getInputStream();

                    final byte[] buffer = readFully(inputStream);

                    if (onCompletedListener != null) {
                        // Decoding runs on the worker thread; a null listener skips it, and
                        // undecodable bytes give a null bitmap.
                        final Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

                        callback.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!thread.isInterrupted())
                                    onCompletedListener.onCompleted(new ImageReturnValue(params[0], bmp));
                            }
                        });
                    }
                } catch (final Exception e) {
                    callback.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onCompletedListener != null) {
                                onCompletedListener.onError(e);
                            }
                        }
                    });
                }
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks, keeping the whole image in memory.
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
}
