/*
 * Fetches the category list for a given size through the cached GET helper, which delivers a
 * CategoryModel array.
 */
package com.evratra.hd.wallpaper.data.repository;

import android.content.Context;

import com.evratra.hd.wallpaper.data.model.CategoryModel;
import com.meltanex.v2xpressapi.helpers.v2GetCached;

import java.util.Locale;

public class CategoryRepository extends v2GetCached<CategoryModel[]> {
	private static String mUrlCategory = 
			"http://api.wallpaper-service.example/categories/%s";
	
	public CategoryRepository(Context context, Class<CategoryModel[]> type) {
		super(context, type, 21600L);
	}
	
	public void getCategories(String size) {
		// The size fills the single %s slot, so "small" gives .../categories/small; Locale.ENGLISH
		// keeps formatting independent of the device locale.
		String url = String.format(Locale.ENGLISH, mUrlCategory, size);
		execute(url);
	}
}
