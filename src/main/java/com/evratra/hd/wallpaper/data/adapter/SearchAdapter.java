/*
 * Shows wallpaper search results as thumbnails in pages of 20. search stores the term, clears the
 * list, resets paging and requests the first page. Drawing the last row then requests the next
 * page for the same term. Replies arrive through onCompleted or onError, which share the offset,
 * end flag and in-flight flag with getView.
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

public class SearchAdapter extends BaseAdapter implements v2GetCached.onCompletedListener<WallpaperModel[]> {
    private Context mContext;
    private WallpaperRepository mRepo;
    private List<WallpaperModel> mData;
    private PullListener mPullListener;
    private int offset = 0;
    private int size = 20;
    private boolean mEnd = false;
    private boolean mRequested = false;

    /**
     * Null until the first search, which keeps getView from paging before any term is set.
     */
    private String mKey;

    public SearchAdapter(Context context) {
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

        if (position == mData.size() - 1 && !mEnd && !mRequested && mKey != null) {
            mRepo.searchWallpapers(mKey, offset);
            mRequested = true;
        }

        return view;
    }

    @Override
    public void onCompleted(WallpaperModel[] wallpaperModels) {
        if (mPullListener != null) {
            mPullListener.pullEnded();
        }

        // Appends without clearing, because search has already emptied the list before the first
        // page.
        mData.addAll(Utils.fromArrayToList(wallpaperModels));
        notifyDataSetChanged();

        // Pages of 20, 20 and 12 give offsets 20, then 40, and then the end with 52 rows; an empty
        // reply ends paging at once.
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

    public void search(String key) {
        if (mPullListener != null) {
            mPullListener.pullStarted();
        }

        // A page still pending for the previous term stays with the old repository, which now
        // drops it; the new term's pages come through a new one.
        mRepo.setOnCompletedListener(WallpaperRepository.DROP_REPLIES);
        mRepo = new WallpaperRepository(mContext, WallpaperModel[].class);
        mRepo.setOnCompletedListener(this);

        mKey = key;
        // Cleared before the reply arrives, so the previous term's results disappear as soon as a
        // new search starts.
        mData.clear();
        notifyDataSetChanged();
        // Reset so that a new term can page again even if the previous term had reached its end.
        mEnd = false;
        offset = 0;
        mRepo.searchWallpapers(key, offset);

        mRequested = true;
    }

    public PullListener getPullListener() {
        return mPullListener;
    }

    public void setPullListener(PullListener pullListener) {
        this.mPullListener = pullListener;
    }
}
