/*
 * Shows the latest wallpapers as thumbnails in pages of 20. pull notifies the listener and asks
 * the repository for the page at the current offset. The first call comes from outside the class;
 * later ones come from getView when the last row is drawn. onCompleted appends each page and moves
 * the offset, and onError ends the pull and prints the exception.
 */
package com.evratra.hd.wallpaper.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evratra.hd.wallpaper.data.listener.PullListener;
import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.evratra.hd.wallpaper.data.repository.WallpaperRepository;
import com.evratra.hd.wallpaper.view.WallpaperThumbnailView;
import com.meltanex.v2xpressapi.helpers.Utils;
import com.meltanex.v2xpressapi.helpers.v2GetCached;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends BaseAdapter implements v2GetCached.onCompletedListener<WallpaperModel[]> {
    private Context mContext;
    private WallpaperRepository mRepo;
    private List<WallpaperModel> mData;
    private PullListener mPullListener;
    private int offset = 0;
    private int size = 20;
    private boolean mEnd = false;
    /**
     * Set while a page request is out, so repeated draws of the last row send only one request.
     */
    private boolean mRequested = false;

    public RecentAdapter(Context context) {
        mData = new ArrayList<WallpaperModel>();
        mContext = context;
        mRepo = new WallpaperRepository(mContext, WallpaperModel[].class);
        mRepo.setOnCompletedListener(this);
    }

    /**
     * Does not check the end flag itself; getView does that before calling it.
     */
    public void pull() {
        if (mPullListener != null) {
            mPullListener.pullStarted();
        }

        mRepo.getRecentWallpapers(offset);

        mRequested = true;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WallpaperThumbnailView view;

        if (convertView != null) {
            view = (WallpaperThumbnailView) convertView;
        } else {
            view = new WallpaperThumbnailView(mContext);
        }

        view.setData(mData.get(position));

        if (position == mData.size() - 1 && !mEnd && !mRequested) {
            // Goes through pull, so each further page also starts the pull indicator.
            pull();
        }

        return view;
    }

    @Override
    public void onCompleted(WallpaperModel[] wallpaperModels) {
        if (mPullListener != null) {
            mPullListener.pullEnded();
        }

        mData.addAll(Utils.fromArrayToList(wallpaperModels));
        notifyDataSetChanged();

        // Pages of 20, 20 and 3 move the offset to 20, then 40, and then mark the end with 43
        // rows.
        if (wallpaperModels.length == size) {
            offset += size;
        } else {
            mEnd = true;
        }

        mRequested = false;
    }

    @Override
    public void onError(Exception ex) {
        // TODO: GERER EXCEPTION

        if (mPullListener != null) {
            mPullListener.pullEnded();
        }

        // Clearing the flag lets the next draw of the last row retry the same offset.
        mRequested = false;
        ex.printStackTrace();
    }

    public PullListener getPullListener() {
        return mPullListener;
    }

    public void setPullListener(PullListener pullListener) {
        this.mPullListener = pullListener;
    }
}
