/*
 * Holds three widths, for thumb, preview and full, each starting at zero.
 */
package com.evratra.hd.wallpaper.data.model;

@SuppressWarnings("unused")
public class ResolutionModel {
	public int thumbWidth;
	public int previewWidth;
	public int fullWidth;
	
	public ResolutionModel() {
		thumbWidth = 0;
		previewWidth = 0;
		fullWidth = 0;
	}
}
