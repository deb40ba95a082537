/*
 * Shows popular wallpapers as thumbnails, loaded in pages of 20 for a chosen filter. Nothing loads
 * until setFilter is called. setFilter starts a fresh listing and requests its first page; after
 * that, drawing the last row requests the next page. Replies arrive through onCompleted or
 * onError. The offset, end flag and in-flight flag, shared with getView, decide when and where the
 * next page is requested.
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

public class PopularAdapter extends BaseAdapter implements v2GetCached.onCompletedListener<WallpaperModel[]> {
    private Context mContext;
    private WallpaperRepository mRepo;
    private List<WallpaperModel> mData;
    private PullListener mPullListener;
    private int offset = 0;
    private int size = 20;
    private boolean mEnd = false;
    private boolean mRequested = false;

    /**
     * Stays 0 until setFilter changes it, and is passed unchanged to the repository.
     */
    private int mFilter = 0;

    public PopularAdapter(Context context) {
        mData = new ArrayList<WallpaperModel>();
        mContext = context;
        mRepo = new WallpaperRepository(mContext, WallpaperModel[].class);
        mRepo.setOnCompletedListener(this);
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

        // With no rows, getView is never called, so paging only starts after setFilter has loaded
        // a first page.
        if (position == mData.size() - 1 && !mEnd && !mRequested) {
            mRepo.getPopularWallpapers(mFilter, offset);
            mRequested = true;
        }

        return view;
    }

    @Override
    public void onCompleted(WallpaperModel[] wallpaperModels) {
        if (mPullListener != null) {
            mPullListener.pullEnded();
        }

        // setFilter does not clear the old filter's rows, so they stay visible until the new first
        // page arrives and replaces them here. Later pages, at offsets 20, 40 and so on, are
        // appended.
        if (offset == 0)
            mData.clear();

        mData.addAll(Utils.fromArrayToList(wallpaperModels));
        notifyDataSetChanged();

        // With 20 per page, replies of 20, 20 and 5 give offsets 20, then 40, and then set the end
        // with 45 rows.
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

        // Clearing the flag lets the next draw of the last row retry the same page.
        mRequested = false;
    }

    public void setFilter(int filter) {
        if (mPullListener != null) {
            mPullListener.pullStarted();
        }

        // A page still pending for the previous filter stays with the old repository, which now
        // drops it; the new filter's pages come through a new one.
        mRepo.setOnCompletedListener(WallpaperRepository.DROP_REPLIES);
        mRepo = new WallpaperRepository(mContext, WallpaperModel[].class);
        mRepo.setOnCompletedListener(this);

        mFilter = filter;
        // Resetting here also reopens paging for a filter whose earlier listing had ended.
        mEnd = false;
        offset = 0;

        mRepo.getPopularWallpapers(mFilter, offset);

        mRequested = true;
    }

    public PullListener getPullListener() {
        return mPullListener;
    }

    public void setPullListener(PullListener pullListener) {
        this.mPullListener = pullListener;
    }
}
