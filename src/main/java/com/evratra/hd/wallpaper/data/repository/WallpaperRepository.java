/*
 * Builds the URL for one of four wallpaper listings (recent, by category, popular or search) and
 * hands it to the cached GET helper, which yields a WallpaperModel array. Every method takes a
 * page number that fills the last URL slot. Each call issues one execute, and its reply goes to
 * whatever completion listener the helper holds.
 */
package com.evratra.hd.wallpaper.data.repository;

import android.content.Context;
import android.net.Uri;

import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.meltanex.v2xpressapi.helpers.v2GetCached;

import java.util.Locale;

public class WallpaperRepository extends v2GetCached<WallpaperModel[]> {
	private static String mUrlRecent =
			"http://api.wallpaper-service.example/latest/%d";
	private static String mUrlCategory =
			"http://api.wallpaper-service.example/wallpapers/%s/%d";
	private static String mUrlPopular =
			"http://api.wallpaper-service.example/popular/%d/%d";
	private static String mUrlSearch =
			"http://api.wallpaper-service.example/search/%s/%d";
	
	/**
	 * Takes the replies of a repository that no list waits on any more, and drops them.
	 */
	public static final onCompletedListener<WallpaperModel[]> DROP_REPLIES =
			new onCompletedListener<WallpaperModel[]>() {
				@Override
				public void onCompleted(WallpaperModel[] data) {
				}

				@Override
				public void onError(Exception e) {
				}
			};

	public WallpaperRepository(Context context, Class<WallpaperModel[]> type) {
		super(context, type, 21600L);
	}
	
	public void getRecentWallpapers(int page) {
		String url = String.format(Locale.ENGLISH, mUrlRecent, page);
		execute(url);
	}

	public void getCategoryWallpapers(String categoryId, int page) {
		// The category id fills the first slot as given, so "7" and page 2 give
		// .../wallpapers/7/2.
		String url = String.format(Locale.ENGLISH, mUrlCategory, categoryId, page);
		execute(url);
	}
	
	public void getPopularWallpapers(int type, int page) {
		// Both ints go in order, so type 1 and page 3 give .../popular/1/3.
		String url = String.format(Locale.ENGLISH, mUrlPopular, type, page);
		execute(url);
	}
	
	public void searchWallpapers(String term, int page) {
		// Uri.encode escapes the term before it becomes a path segment, so "blue sky" turns into
		// blue%20sky and a slash in the term becomes %2F instead of adding a path level.
		term = Uri.encode(term);
		String url = String.format(Locale.ENGLISH, mUrlSearch, term, page);
		execute(url);
	}
}
