/*
 * Lists the wallpapers kept by FavoritesRepository as thumbnails, read directly without callbacks.
 * The list stays empty until refresh is called, because the constructor does not load it. Each
 * removal writes to the repository first and then reloads the whole list, so the rows shown follow
 * the repository after every change.
 */
package com.evratra.hd.wallpaper.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.evratra.hd.wallpaper.data.repository.FavoritesRepository;
import com.evratra.hd.wallpaper.view.WallpaperThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends BaseAdapter {
    private Context mContext;
    private FavoritesRepository mRepo;
    private List<WallpaperModel> mData;

    public FavoritesAdapter(Context context) {
        mData = new ArrayList<WallpaperModel>();
        mContext = context;
        mRepo = new FavoritesRepository(mContext);
    }

    public void refresh() {
        mData = mRepo.getFavorites();
        notifyDataSetChanged();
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

        // Reuses a recycled thumbnail view when one is passed back; otherwise it builds a new one.
        if (convertView != null) {
            view = (WallpaperThumbnailView) convertView;
        } else {
            view = new WallpaperThumbnailView(mContext);
        }

        view.setData(mData.get(position));

        return view;
    }

    public void removeWallpaper(int position) {
        // The position must be a valid index into the rows currently shown.
        mRepo.remove(mData.get(position));
        refresh();
    }

    public void removeAll() {
        // Reloading after the clear redraws the list with whatever the repository now returns.
        mRepo.clearAll();
        refresh();
    }


}
