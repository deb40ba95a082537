/*
 * Menu entry pairing a title string with an int icon reference, built empty or with both values.
 */
package com.evratra.hd.wallpaper.data.model;

@SuppressWarnings("unused")
public class MenuItemModel {
	public String title;
	public int iconRef;

	public MenuItemModel() {}

	public MenuItemModel(String title, int iconRef) {
		this.title = title;
		this.iconRef = iconRef;
	}
}
