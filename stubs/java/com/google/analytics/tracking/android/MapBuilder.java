/*
 * Stand-in (stubs/) for Google Analytics v3's MapBuilder, which no registry serves: it builds
 * the map of a hit, with the utm_* campaign parameters of a URL.
 */
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.map.put("&t", "appview");
        return builder;
    }

    public MapBuilder setAll(Map<String, String> params) {
        if (params != null) {
            map.putAll(params);
        }
        return this;
    }

    /**
     * The utm_* names are kept as keys here, whereas the library stores them under hit parameters
     * such as &cs and &cm.
     */
    public MapBuilder setCampaignParamsFromUrl(String url) {
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            if (name.startsWith("utm_")) {
                map.put(name, uri.getQueryParameter(name));
            }
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
