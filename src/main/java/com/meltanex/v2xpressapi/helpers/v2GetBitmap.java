/*
 * Loads a bitmap for a URL on a background thread, first from an app-private file saved by an
 * earlier download and otherwise over the network, then writes the downloaded bytes to that file.
 * Results and errors are posted to the listener on the main thread through a Handler on the
 * context's main looper. The thread field links execute, cancel and the posted callbacks: cancel
 * interrupts it, and each success callback is dropped if that thread reports being interrupted
 * when the post runs.
 */
package com.meltanex.v2xpressapi.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.meltanex.v2xpressapi.data.FetcherBase;
import com.meltanex.v2xpressapi.data.ImageReturnValue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class v2GetBitmap
{
    public interface onCompletedListener
    {
        void onCompleted(ImageReturnValue image);
        void onError(Exception error);
    }

    private Handler callback;
    private onCompletedListener onCompletedListener;
    /**
     * Holds the most recent execute thread; a new execute replaces it, so cancel and the interrupt
     * checks see only the latest one.
     */
    private Thread thread;
    private Context mContext;

    public v2GetBitmap(Context context)
    {
        this.mContext = context;
        callback = new Handler(context.getMainLooper());
    }

    /**
     * Returns true only when the saved file decodes to a bitmap; a missing file, a read error or
     * undecodable data returns false, so execute falls back to the network.
     */
    private boolean loadLocalFile(final String url) {
        boolean loaded = false;
        try {
            // The file name is the URL with each "/" turned into "+", so "a/b/c.png" becomes
            // "a+b+c.png", because openFileInput names can't contain path separators.
            FileInputStream fis = mContext.openFileInput(url.replace("/", "+"));
            final Bitmap bmp = BitmapFactory.decodeStream(fis);
            fis.close();
            if (bmp != null) {
                if (onCompletedListener != null) {
                    callback.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!thread.isInterrupted())
                                onCompletedListener.onCompleted(new ImageReturnValue(url,bmp));
                        }
                    });
                }
                loaded = true;
            }
        } catch (final Exception e) {

        }
        return loaded;
    }

    public void setOnCompletedListener(onCompletedListener onCompletedListener){
        this.onCompletedListener = onCompletedListener;
    }

    public void cancel()
    {
        try
        {
            // Before any execute the field is null; the NullPointerException is caught and
            // ignored, so cancel then does nothing.
            thread.interrupt();
        }
        catch (Exception e)
        {
        }
    }

    public Thread execute(final String... params)
    {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                //load from local file first
                if (!loadLocalFile(params[0]))
                {
                    try
                    {
                        URL url = new URL(params[0]);
                        HttpURLConnection conn = FetcherBase.getClient().open(url);
                        InputStream inputStream = conn.getInputStream();

                        final byte[] buffer = readFully(inputStream);

                        // With no listener the bytes are neither decoded nor written to the file.
                        if(onCompletedListener != null)
                        {
                            // decodeByteArray returns null for data that isn't an image, so
                            // onCompleted can receive a null bitmap.
                            final Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

                            // The raw bytes are saved even when decoding failed; loadLocalFile
                            // then returns false for that file, and the next call downloads again.
                            FileOutputStream fos = mContext.openFileOutput(params[0].replace("/","+"), Context.MODE_PRIVATE);
                            try {
                                fos.write(buffer);
                            } finally {
                                fos.close();
                            }

                            callback.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       if(!thread.isInterrupted())
                                           onCompletedListener.onCompleted(new ImageReturnValue(params[0],bmp));
                                   }
                               });
                        }
                    }
                    catch (final Exception e)
                    {
                        // Network, decode and file-write errors land here; the listener is checked
                        // on the main thread, and no interrupt check applies.
                        callback.post(new Runnable() {
                            @Override
                            public void run() {
                                if(onCompletedListener != null)
                                {
                                    onCompletedListener.onError(e);
                                }
                            }
                        });
                    }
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
