/*
 * Grid cell for one wallpaper thumbnail. setData sizes the image from the current thumbnail width
 * and the wallpaper's ratio, then starts a no-cache bitmap request. onCompleted shows the bitmap
 * with a fade-in, but only if it still matches the wallpaper in mWallpaper. A click opens
 * PreviewActivity with that wallpaper.
 */
package com.evratra.hd.wallpaper.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.PreviewActivity;
import com.evratra.hd.wallpaper.data.Fetcher;
import com.evratra.hd.wallpaper.data.enums.SizeEnum;
import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.meltanex.v2xpressapi.data.ImageReturnValue;
import com.meltanex.v2xpressapi.helpers.Utils;
import com.meltanex.v2xpressapi.helpers.v2GetBitmapNoCache;

public class WallpaperThumbnailView extends RelativeLayout implements v2GetBitmapNoCache.onCompletedListener, View.OnClickListener {
	private ImageView imgThumb;
	private WallpaperModel mWallpaper;
	private v2GetBitmapNoCache imgRequest;
	
	public WallpaperThumbnailView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.view_wallpaper_thumbnail, this);
		
		imgThumb = Utils.getView(this, R.id.imgThumb, ImageView.class);
		
		imgRequest = new v2GetBitmapNoCache(context);
		imgRequest.setOnCompletedListener(this);

        setOnClickListener(this);
	}
	
	public void setData(WallpaperModel wallpaper) {
		// A wallpaper with the same Id is skipped, so rebinding an unchanged wallpaper neither
		// resizes nor reloads the image.
		if (mWallpaper == null || !mWallpaper.Id.equals(wallpaper.Id)) {
			mWallpaper = wallpaper;
	
			ViewGroup.LayoutParams params = imgThumb.getLayoutParams();
			params.width = Fetcher.getResolution().thumbWidth;
			// Height is the width times Ratio, rounded up. Width 240 and ratio 1.333 give 319.92,
			// so the height is 320.
			params.height = (int) Math.ceil(Fetcher.getResolution().thumbWidth * wallpaper.Ratio);
			imgThumb.setLayoutParams(params);
		
			imgThumb.setImageBitmap(null);
			imgRequest.execute(Fetcher.getImageUrl(wallpaper.PictureId, SizeEnum.Thumbnail));
		}
	}

	@Override
	public void onCompleted(ImageReturnValue value) {
		// ignore results of requests for a wallpaper this view no longer shows
		if (value.url.equals(Fetcher.getImageUrl(mWallpaper.PictureId, SizeEnum.Thumbnail))) {
			imgThumb.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
			imgThumb.setImageBitmap(value.value);
		}
	}

    @Override
    public void onClick(View view) {
        // Passes the whole model as the "wallpaper" extra. Before any setData call, that extra is
        // null.
        getContext().startActivity(new Intent(getContext(), PreviewActivity.class).putExtra("wallpaper", mWallpaper));
    }

    @Override
    public void onError(Exception exception) {
        exception.printStackTrace();
    }
}
