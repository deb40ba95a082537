/*
 * Keeps favorite wallpapers as one JSON array stored under a fixed key through Fetcher's local
 * JSON helpers. Every operation reads the whole array, changes it in memory and writes the whole
 * array back, so nothing is held between calls except the stored string. Membership and removal
 * match on Id.
 */
package com.evratra.hd.wallpaper.data.repository;

import android.content.Context;

import com.evratra.hd.wallpaper.data.Fetcher;
import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.meltanex.v2xpressapi.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesRepository {
	private Context mContext;
	private final String mKey = "bhd_favorites";
	
	public FavoritesRepository(Context context) {
		mContext = context;
	}
	
	public List<WallpaperModel> getFavorites() {
		String json = Fetcher.getLocalJson(mContext, mKey, "[]");
		WallpaperModel[] wallpaperModels = 
				Fetcher.getJsoner().fromJson(json, WallpaperModel[].class);
		return Utils.fromArrayToList(wallpaperModels);
	}
	
	public void add(WallpaperModel wallpaperModel) {
		List<WallpaperModel> wallpaperModels = getFavorites();
		// No duplicate check, so adding the same wallpaper twice stores two entries; remove later
		// drops both, since it filters by Id.
		wallpaperModels.add(wallpaperModel);
		
		Fetcher.setLocalJson(
				mContext, 
				mKey, 
				Fetcher.getJsoner().toJson(wallpaperModels));
	}
	
	public void remove(WallpaperModel wallpaperModel) {
		List<WallpaperModel> wallpaperModels = getFavorites();
		List<WallpaperModel> newWallpaperModels = new ArrayList<>();
		for (WallpaperModel wallpaper : wallpaperModels) {
			// Keeps each entry whose Id differs, so all copies with that Id are dropped; every
			// stored entry needs a non-null Id, or equals throws.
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
		// Writes an empty JSON array instead of deleting the key, so later reads still parse.
		Fetcher.setLocalJson(mContext, mKey, "[]");
	}
	
	/**
	 * Compares by Id only; wallpaper.Id must not be null.
	 */
	public boolean isFavorite(WallpaperModel wallpaper) {
		List<WallpaperModel> wallpaperModels = getFavorites();
		for (WallpaperModel wallpaperModel : wallpaperModels) {
			if (wallpaper.Id.equals(wallpaperModel.Id)) {
				return true;
			}
		}
		return false;
	}
}
