/*
 * Fetches a URL's body as raw bytes on a new background thread and hands the result to a listener
 * on the main thread. execute starts the work, and the Handler built on the context's main looper
 * carries onCompleted or onError back, so listener code may touch the UI. The listener field is
 * read on the worker thread once the body has been read or the request has failed, so a listener
 * set after that point misses the result.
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

public class v2Download
{
    public interface onCompletedListener<T>
    {
        void onCompleted(T data);
        /**
         * v2Download never calls onLocalCompleted.
         */
        void onLocalCompleted(T data);
        void onError(Exception error);
    }

    private onCompletedListener<byte[]> onCompletedListener;
    private Context mContext;
    private Handler callBack;

    public v2Download(Context context)
    {
        mContext = context;
        callBack = new Handler(mContext.getMainLooper());
    }

    public void execute(final String... params)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // Only the first argument is used, as the URL.
                    URL url = new URL(params[0]);
                    HttpURLConnection conn = FetcherBase.getClient().open(url);
                    InputStream inputStream = conn.getInputStream();

                    final byte[] data = readFully(inputStream);

                    if(onCompletedListener != null) {

                        callBack.post(new Runnable() {
                            @Override
                            public void run() {
                                onCompletedListener.onCompleted(data);
                            }
                        });
                    }
                }
                catch (final Exception e)
                {
                    // Any failure ends here, including a malformed URL or an HTTP error status
                    // that makes getInputStream throw.
                    if(onCompletedListener != null)
                    {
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

    public void setOnCompletedListener(onCompletedListener<byte[]> onCompletedListener){
        this.onCompletedListener = onCompletedListener;
    }

    /**
     * Drains the stream in reads of at most 1024 bytes until read returns -1, so the whole body is
     * held in memory; a 2500-byte body needs at least three reads.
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
