/*
 * Reply type for HitRepository, holding only a success flag.
 */
package com.evratra.hd.wallpaper.data.model;

@SuppressWarnings("unused")
public class HitResponseModel {
	public boolean success;
}
