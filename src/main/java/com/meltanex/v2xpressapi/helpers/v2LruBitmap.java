/*
 * Loads an image from a local file path on a background thread, optionally turning it into a
 * centered thumbnail of a set width and height, and hands the Bitmap to a listener on the main
 * thread. Decoded bitmaps go into the shared memory cache in FetcherBase, keyed by the path plus
 * the size. A later request with the same key is answered from that cache without decoding. cancel
 * interrupts the worker, and each posted success callback checks that interrupt flag before it
 * calls the listener.
 */
package com.meltanex.v2xpressapi.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;

import com.meltanex.v2xpressapi.data.FetcherBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class v2LruBitmap {

    private Context mContext;
    private Handler callback;

    /**
     * Null when the one-argument constructor is used, which selects full-size decoding and a cache
     * key made of the path alone.
     */
    private LruParams mParams;

    public v2LruBitmap(Context context) {
        this.mContext = context;
        this.callback = new Handler(this.mContext.getMainLooper());
    }

    public v2LruBitmap(Context context,LruParams params) {
        mParams=params;

        this.mContext = context;
        this.callback = new Handler(this.mContext.getMainLooper());
    }


    /**
     * Looks only in the memory cache, not on disk, and its key must match the one built in
     * execute. For example, path /a.jpg with 100 by 80 gives /a.jpg100x80. Any exception is
     * swallowed and reported as a miss, so execute goes on to decode the file.
     */
    private boolean loadLocalFile(String url) {
        boolean result = false;

        try {

            final Bitmap bmp=FetcherBase.getBitmapFromMemCache(mParams!=null ? url+mParams.width+"x"+mParams.height:url);

            if (bmp!=null) {
                if (this.onCompletedListener != null) {
                    this.callback.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!thread.isInterrupted()) {
                                onCompletedListener.onCompleted(bmp);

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

    private Thread thread;

    /**
     * Calling this before execute finds no thread, and the resulting exception is swallowed, so
     * the call does nothing.
     */
    public void cancel() {
        try {
            thread.interrupt();
        } catch (Exception ex) {
        }


    }

    public void execute(final String... params) {

        this.thread = new Thread(new Runnable() {
            public void run() {

                String url = params[0];

                boolean result = loadLocalFile(url);

                try {

                    if (!result) {

                        Bitmap imageBitmap = null;

                        if (mParams != null) {

                            // OPTIONS_RECYCLE_INPUT lets the full-size decode be recycled once the
                            // thumbnail exists, so only the scaled bitmap is kept in memory.
                            imageBitmap = ThumbnailUtils.extractThumbnail(
                                    BitmapFactory.decodeFile(url),
                                    mParams.width,
                                    mParams.height,
                                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                        } else {

                            imageBitmap = BitmapFactory.decodeFile(url);


                        }

                        if (onCompletedListener != null) {

                            // The bitmap is put in the memory cache only when a listener is set,
                            // so with no listener a later call decodes the file again.
                            String cacheKey = mParams != null ? url + mParams.width + "x" + mParams.height : url;

                            FetcherBase.addBitmapToMemoryCache(cacheKey, imageBitmap);

                            final Bitmap bitmap = imageBitmap;

                            callback.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!thread.isInterrupted()) {
                                        onCompletedListener.onCompleted(bitmap);

                                    }
                                }
                            });
                        }

                    }

                } catch (final Exception e) {

                    callback.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onCompletedListener != null)
                                onCompletedListener.onError(e);
                        }
                    });
                }


            }
        });

        this.thread.start();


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

    public static interface onCompletedListener {
        void onCompleted(Bitmap data);

        void onError(Exception e);

    }

    /**
     * Builds size params, so generateParams(100, 80) gives a thumbnail 100 wide and 80 high and
     * cache keys ending in 100x80.
     */
    public static LruParams generateParams(int w, int h) {
        LruParams params = new LruParams();

        params.height = h;
        params.width = w;

        return params;
    }


    public static class LruParams {
        public int width = 0;
        public int height = 0;
    }


}
