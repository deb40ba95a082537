/*
 * Fetches JSON from a URL and parses it into classType with FetcherBase's JSON parser, either
 * asynchronously with listener callbacks posted to the main thread, or synchronously through
 * executeSync. With SharedPrefence, the last raw response is stored under its URL, replayed to
 * onLocalCompleted before the network request, and overwritten after a successful fetch; None and
 * Cached touch no local store. Both paths run loadSharedPrefence, then open the connection, read
 * the whole body as UTF-8, parse it, and store it, in that order.
 */
package com.meltanex.v2xpressapi.helpers;

import android.content.Context;
import android.os.Handler;

import com.meltanex.v2xpressapi.data.FetcherBase;
import com.meltanex.v2xpressapi.enums.LocalLoadOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class v2Get<T>
{
    public interface onCompletedListener<T>
    {
        void onCompleted(T data);
        void onLocalCompleted(T data);
        void onError(Exception error);
    }

    private onCompletedListener<T> onCompletedListener;
    private Context mContext;
    private Handler callBack;
    private LocalLoadOptions mOptions;
    /**
     * Null means no Referer header is sent; only execute sends it.
     */
    private String mReferer= null;
    private Class<T> classType;

    public v2Get(Context context,LocalLoadOptions  options,Class<T> classType)
    {
        this.mContext = context;
        this.mOptions = options;
        callBack = new Handler(mContext.getMainLooper());
        this.classType = classType;
    }

    public v2Get(Context context,LocalLoadOptions options, String referer,Class<T> classType)
    {
        this.mContext = context;
        this.mOptions = options;
        this.mReferer = referer;
        callBack = new Handler(mContext.getMainLooper());
        this.classType = classType;
    }

    public void execute(final String... params)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stored copy is posted before the request starts, and both go through the
                // same main-thread Handler in post order, so onLocalCompleted comes before
                // onCompleted.
                switch (mOptions) {
                    case SharedPrefence:
                        loadSharedPrefence(params[0]);
                        break;

                    // Cached is accepted but does nothing in any of these switches.
                    case Cached:
                        break;
                }

                try {
                    URL url = new URL(params[0]);
                    HttpURLConnection conn = FetcherBase.getClient().open(url);
                    if(mReferer != null)
                    {
                        conn.setRequestProperty("Referer", mReferer);
                    }
                    // A fixed desktop-browser User-Agent replaces the platform default for this
                    // request.
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.2; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1667.0 Safari/537.36");

                    InputStream inputStream = conn.getInputStream();
                    // The bytes are decoded as UTF-8 regardless of any charset the server
                    // declares.
                    final String response = new String(readFully(inputStream), "UTF-8");

                    if (onCompletedListener != null) {
                        // Parsing only happens when a listener is set; a parse failure jumps to
                        // the catch before the store below, so that response is not saved. Without
                        // a listener the response is stored unparsed.
                        final T data = FetcherBase.getJsoner().fromJson(response, classType);
                        callBack.post(new Runnable() {
                            @Override
                            public void run() {
                                onCompletedListener.onCompleted(data);
                            }
                        });
                    }
                    switch (mOptions) {
                        case SharedPrefence:
                            FetcherBase.setLocalJson(mContext, params[0], response);
                            break;

                        case Cached:
                            break;
                    }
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
        }).start();
    }

    /**
     * Blocking variant, to be called off the main thread. Failures are thrown rather than sent to
     * onError. With SharedPrefence it still posts any stored copy to onLocalCompleted first, or to
     * onError when that copy no longer parses.
     */
    public T executeSync(String... params) throws Exception
    {
        switch (mOptions)
        {
            case SharedPrefence:
                loadSharedPrefence(params[0]);
                break;

            case Cached:
                break;
        }

        // Unlike execute, no Referer or User-Agent header is set here.
        URL url = new URL(params[0]);
        HttpURLConnection conn = FetcherBase.getClient().open(url);
        InputStream inputStream = conn.getInputStream();

        String response = new String(readFully(inputStream), "UTF-8");
        // Parsing always runs here, before storing, so a response that fails to parse throws and
        // is not saved.
        T data = FetcherBase.getJsoner().fromJson(response,classType);

        switch (mOptions)
        {
            case SharedPrefence:
                FetcherBase.setLocalJson(mContext, params[0], response);
                break;

            case Cached:
                break;
        }
        return data;
    }

    private void loadSharedPrefence(String url)
    {
        // A stored value equal to the "~" default is treated as absent.
        final String json = FetcherBase.getLocalJson(mContext, url,"~");
        // With no listener the stored copy is ignored, since there is nowhere to deliver it.
        if(!json.equals("~") && onCompletedListener != null)
        {
            final T data;
            try {
                data = FetcherBase.getJsoner().fromJson(json,classType);
            } catch (final RuntimeException e) {
                // A stored copy that no longer parses goes to onError; the request still runs and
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

    public void setOnCompletedListener(onCompletedListener<T> onCompletedListener){
        this.onCompletedListener = onCompletedListener;
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks, holding the full body in memory.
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
