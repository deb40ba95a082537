/*
 * Sends a hit for one wallpaper id by issuing a GET through v2Get, whose reply maps to
 * HitResponseModel.
 */
package com.evratra.hd.wallpaper.data.repository;

import android.content.Context;

import com.evratra.hd.wallpaper.data.model.HitResponseModel;
import com.meltanex.v2xpressapi.enums.LocalLoadOptions;
import com.meltanex.v2xpressapi.helpers.v2Get;

import java.util.Locale;

public class HitRepository extends v2Get<HitResponseModel> {
	private static String mUrlHit =
			"http://api.wallpaper-service.example/hit/%s";
	
	public HitRepository(Context context, LocalLoadOptions localLoadOption, Class<HitResponseModel> type) {
		super(context, localLoadOption, type);
	}
	
	public void insertHit(String id) {
		// For id "42" the URL becomes .../hit/42; the id goes in unencoded.
		String url = String.format(Locale.ENGLISH, mUrlHit, id);
		execute(url);
	}
}
