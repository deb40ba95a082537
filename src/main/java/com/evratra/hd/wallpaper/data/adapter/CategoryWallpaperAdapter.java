/*
 * Shows one category's wallpapers as thumbnails, loaded in pages of 20. setCategory resets the
 * list and asks for the first page; after that, drawing the last row asks for the next page at the
 * current offset. Replies come back through onCompleted or onError, which the constructor
 * registers. The offset, end flag and in-flight flag are shared between these callbacks and
 * getView.
 */
package com.evratra.hd.wallpaper.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evratra.hd.wallpaper.data.listener.PullListener;
import com.evratra.hd.wallpaper.data.model.CategoryModel;
import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.evratra.hd.wallpaper.data.repository.WallpaperRepository;
import com.evratra.hd.wallpaper.view.WallpaperThumbnailView;
import com.meltanex.v2xpressapi.helpers.Utils;
import com.meltanex.v2xpressapi.helpers.v2GetCached;

import java.util.ArrayList;
import java.util.List;

public class CategoryWallpaperAdapter extends BaseAdapter implements v2GetCached.onCompletedListener<WallpaperModel[]> {
    private Context mContext;
    private WallpaperRepository mRepo;
    private CategoryModel mCategory;
    private List<WallpaperModel> mData;
    private PullListener mPullListener;
    private int offset = 0;
    private int size = 20;
    private boolean mEnd = false;
    /**
     * True while a page request is out, so redrawing the last row does not send it twice.
     */
    private boolean mRequested = false;

    public CategoryWallpaperAdapter(Context context) {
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

        // With no rows, getView is never called, so nothing is fetched before setCategory; that
        // keeps mCategory non-null here.
        if (position == mData.size() - 1 && !mEnd && !mRequested) {
            mRepo.getCategoryWallpapers(mCategory.Id, offset);
            mRequested = true;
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

        // A full page means more may follow. Pages of 20, 20 and 7 move the offset to 20, then 40,
        // then stop with 47 rows. A page of exactly 20 followed by an empty one also ends paging.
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
    }

    public void setCategory(CategoryModel category) {
        if (mPullListener != null) {
            mPullListener.pullStarted();
        }

        mCategory = category;
        // Cleared at once, so the old category's rows vanish before the new first page arrives.
        mData.clear();
        notifyDataSetChanged();
        mEnd = false;
        offset = 0;
        mRepo.getCategoryWallpapers(mCategory.Id, offset);

        mRequested = true;
    }

    public PullListener getPullListener() {
        return mPullListener;
    }

    public void setPullListener(PullListener pullListener) {
        this.mPullListener = pullListener;
    }
}
