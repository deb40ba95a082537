/*
 * Cached payload: JSON text plus an absolute expiry time in epoch milliseconds.
 */
package com.meltanex.v2xpressapi.helpers;

public class v2CacheItem
{
    public long expire;
    public String jsonData;
}
