/*
 * Builds image URLs sized to the current screen, and keeps the last applied wallpaper size as
 * local JSON. buildResolution fills one static ResolutionModel from the display metrics, and
 * getImageUrl reads it, so buildResolution must run before any URL is asked for. The stored size
 * goes through the JSON and local-storage helpers inherited from FetcherBase.
 */
package com.evratra.hd.wallpaper.data;

import android.content.Context;
import android.content.res.Configuration;

import com.evratra.hd.wallpaper.data.enums.SizeEnum;
import com.evratra.hd.wallpaper.data.model.ResolutionModel;
import com.meltanex.v2xpressapi.data.FetcherBase;

public class Fetcher extends FetcherBase {

    private static ResolutionModel resolution = null;

    /**
     * Picks the size segment from the static resolution. Thumbnail halves thumbWidth again, so a
     * portrait screen 1080 pixels wide gives 540 / 2 = "w-270". Full uses fullWidth with an "h-"
     * prefix. Any constant not listed yields an empty string.
     */
    public static String getImageUrl(String id, SizeEnum size) {
        String url = "http://cdn.imagehost.example/i/%s/%s";

        switch (size) {
            case Thumbnail:
                url = String.format(url, id, "w-" + resolution.thumbWidth / 2);
                break;
            case Preview:
                url = String.format(url, id, "w-" + resolution.previewWidth);
                break;
            case Full:
                url = String.format(url, id, "h-" + resolution.fullWidth);
                break;
            default:
                url = "";
                break;
        }

        return url;
    }

    public static void buildResolution(Context context) {
        resolution = new ResolutionModel();

        // In portrait a 1080x1920 screen gives thumb 540, preview 1080 and full 1920; in
        // landscape, full equals the width.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            resolution.thumbWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
            resolution.previewWidth = context.getResources().getDisplayMetrics().widthPixels;
            resolution.fullWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        else {
            resolution.thumbWidth = context.getResources().getDisplayMetrics().widthPixels / 4;
            resolution.previewWidth = context.getResources().getDisplayMetrics().widthPixels;
            resolution.fullWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
    }

    public static ResolutionModel getResolution() {
        return resolution;
    }

    public static int[] getLastSettedSize(Context context) {
        // Returns two zeros when nothing has been stored under the key yet.
        return getJsoner().fromJson(getLocalJson(context, "ls_bhd", "[0,0]"), int[].class);
    }

    public static void setLastSettedSize(Context context, int[] size) {
        setLocalJson(context, "ls_bhd", getJsoner().toJson(size));
    }
}
