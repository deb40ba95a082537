/*
 * Lists three size values, Thumbnail, Preview and Full, as enum constants.
 */
package com.evratra.hd.wallpaper.data.enums;

@SuppressWarnings("unused")
public enum SizeEnum {

	Thumbnail,
	
	Preview,

	Full,
}
