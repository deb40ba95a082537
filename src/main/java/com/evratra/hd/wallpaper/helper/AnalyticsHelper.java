package com.evratra.hd.wallpaper.helper;

import android.net.Uri;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.Map;

public class AnalyticsHelper {
	public static Map<String, String> getReferrerMapFromUri(Uri uri) {
		MapBuilder mapBuilder = new MapBuilder();
		// A null uri gives an empty map, the same result as a uri without an authority.
		if (uri == null)
			return mapBuilder.build();
		// Only uris with an authority are parsed for campaign data.
		if (uri.getAuthority() != null) {
			String campaignUrl = uri.getQueryParameter("utm_source");
			// If "utm_source" is present, the whole uri is used as is. Otherwise the "referrer"
			// value becomes the query of a rebuilt uri.
			if (campaignUrl != null) {
				campaignUrl = uri.toString();
			} else {
				// campaign parameters are carried in the "referrer" query parameter
				campaignUrl = new Uri.Builder()
						.authority(uri.getAuthority())
						.encodedPath(uri.getEncodedPath())
						.encodedQuery(uri.getQueryParameter("referrer"))
						.scheme(uri.getScheme()).build().toString();
			}
			mapBuilder.setCampaignParamsFromUrl(campaignUrl);
			return mapBuilder.build();
		}

		return mapBuilder.build();
	}
}
