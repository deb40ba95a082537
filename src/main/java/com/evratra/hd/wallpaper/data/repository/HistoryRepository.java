/*
 * Stores a list of wallpapers as a JSON array under its own key, using the same read-modify-write
 * cycle as the favorites store: each call loads the full array, edits it in memory and saves it
 * back.
 */
package com.evratra.hd.wallpaper.data.repository;

import android.content.Context;

import com.evratra.hd.wallpaper.data.Fetcher;
import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.meltanex.v2xpressapi.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

public class HistoryRepository {
	private Context mContext;
	private final String mKey = "bhd_history";
	
	public HistoryRepository(Context context) {
		mContext = context;
	}
	
	public List<WallpaperModel> getHistory() {
		String json = Fetcher.getLocalJson(mContext, mKey, "[]");
		WallpaperModel[] wallpaperModels = 
				Fetcher.getJsoner().fromJson(json, WallpaperModel[].class);
		return Utils.fromArrayToList(wallpaperModels);
	}
	
	public void add(WallpaperModel wallpaperModel) {
		List<WallpaperModel> wallpaperModels = getHistory();
		// Appends at the end with no duplicate check and no size limit, so the most recently added
		// entry is last.
		wallpaperModels.add(wallpaperModel);
		
		Fetcher.setLocalJson(
				mContext, 
				mKey, 
				Fetcher.getJsoner().toJson(wallpaperModels));
	}
	
	public void remove(WallpaperModel wallpaperModel) {
		List<WallpaperModel> wallpaperModels = getHistory();
		List<WallpaperModel> newWallpaperModels = new ArrayList<>();
		for (WallpaperModel wallpaper : wallpaperModels) {
			// Drops every stored entry whose Id equals the argument's; stored Ids must be
			// non-null.
			if (!wallpaper.Id.equals(wallpaperModel.Id)) {
				newWallpaperModels.add(wallpaper);
			}
		}
		
		Fetcher.setLocalJson(
				mContext, 
				mKey, 
				Fetcher.getJsoner().toJson(newWallpaperModels));
	}
	
	public void clearAll() {
		// Resets to an empty JSON array rather than removing the key.
		Fetcher.setLocalJson(mContext, mKey, "[]");
	}
}
