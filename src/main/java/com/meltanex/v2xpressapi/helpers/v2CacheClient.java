/*
 * Stores expiring JSON payloads in local storage through FetcherBase, serializing each v2CacheItem
 * whole under its key and parsing it back on read.
 */
package com.meltanex.v2xpressapi.helpers;

import android.content.Context;

import com.meltanex.v2xpressapi.data.FetcherBase;

public class v2CacheClient {
    private Context mContext;

    public v2CacheClient(Context context)
    {
        this.mContext = context;
    }

    public v2CacheItem getItem(String key)
    {
        String cache = FetcherBase.getLocalJson(mContext, key,"");
        v2CacheItem cacheItem;

        if(cache.equals(""))
        {
            cacheItem = null;
        }
        else
        {
            cacheItem = FetcherBase.getJsoner().fromJson(cache,v2CacheItem.class);
            // Expired items read as null but stay stored: with expire 1000 and the clock at 1000,
            // the item already counts as expired.
            if(cacheItem.expire <= System.currentTimeMillis()) cacheItem = null;
        }
        return cacheItem;
    }

    public void putItem(String key, v2CacheItem cacheItem)
    {
        FetcherBase.setLocalJson(mContext,key,FetcherBase.getJsoner().toJson(cacheItem));
    }
}
