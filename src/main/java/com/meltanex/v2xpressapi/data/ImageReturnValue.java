/*
 * Pairs a source URL with its decoded bitmap, letting image callbacks tell requests apart.
 */
package com.meltanex.v2xpressapi.data;

import android.graphics.Bitmap;

public class ImageReturnValue {

    public String url;
    public Bitmap value;

    public ImageReturnValue()
    {};

    public ImageReturnValue(String url, Bitmap bmp)
    {
        this.url = url;
        this.value = bmp;
    }
}
