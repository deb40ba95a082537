/*
 * Feeds a list of categories into CategoryView rows. pull notifies the listener and asks the
 * repository for categories in the device's language. The repository answers through onCompleted
 * or onError, which the constructor registers, and either one ends the pull on the listener. A
 * successful reply replaces the whole list and redraws it.
 */
package com.evratra.hd.wallpaper.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evratra.hd.wallpaper.data.listener.PullListener;
import com.evratra.hd.wallpaper.data.model.CategoryModel;
import com.evratra.hd.wallpaper.data.repository.CategoryRepository;
import com.evratra.hd.wallpaper.view.CategoryView;
import com.meltanex.v2xpressapi.helpers.Utils;
import com.meltanex.v2xpressapi.helpers.v2GetCached;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter implements v2GetCached.onCompletedListener<CategoryModel[]> {
    private Context mContext;
    private CategoryRepository mRepo;
    private List<CategoryModel> mData;
    private PullListener mPullListener;

    public CategoryAdapter(Context context) {
        mData = new ArrayList<CategoryModel>();
        mContext = context;
        mRepo = new CategoryRepository(mContext, CategoryModel[].class);
        mRepo.setOnCompletedListener(this);
    }

    public void pull() {
        if (mPullListener != null) {
            mPullListener.pullStarted();
        }

        mRepo.getCategories(mContext.getResources().getConfiguration().locale.getLanguage());
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers read rows through getModel instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryView view;

        // Recycled rows are cast straight to CategoryView, so the list must only hand back views
        // this adapter created.
        if (convertView != null) {
            view = (CategoryView) convertView;
        } else {
            view = new CategoryView(mContext);
        }

        view.setData(mData.get(position));

        return view;
    }

    @Override
    public void onCompleted(CategoryModel[] categoryModels) {
        if (mPullListener != null) {
            mPullListener.pullEnded();
        }

        // Replaces rather than appends, so each pull shows only the latest reply.
        mData = Utils.fromArrayToList(categoryModels);
        notifyDataSetChanged();
    }

    @Override
    public void onError(Exception ex) {
        // TODO: GERER EXCEPTION

        if (mPullListener != null) {
            // On failure the current list stays as it was; only the pull indicator is closed.
            mPullListener.pullEnded();
        }
    }

    public CategoryModel getModel(int position) {
        // Throws for a position outside the list; the null branch only covers a missing list.
        return mData != null ? mData.get(position) : null;
    }

    public PullListener getPullListener() {
        return mPullListener;
    }

    public void setPullListener(PullListener pullListener) {
        this.mPullListener = pullListener;
    }
}
