/*
 * Builds the menu rows once, in the constructor. Each string in the menus array becomes a
 * MenuItemModel paired with an icon chosen by its index, and getView shows the items through
 * MenuItemView. The list never changes afterwards.
 */
package com.evratra.hd.wallpaper.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.model.MenuItemModel;
import com.evratra.hd.wallpaper.view.MenuItemView;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private List<MenuItemModel> mMenus;
    private Context mContext;

    public MenuAdapter(Context context) {
        mMenus = new ArrayList<MenuItemModel>();
        mContext = context;
        // Labels and icons line up only by position, so reordering the string array without
        // changing the switch below pairs labels with the wrong icons.
        for (int i = 0; i < context.getResources().getStringArray(R.array.menus).length; i++) {
            mMenus.add(new MenuItemModel(context.getResources().getStringArray(R.array.menus)[i], getIconRef(i)));
        }
    }

    @Override
    public int getCount() {
        return mMenus.size();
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
        MenuItemView itemView;

        if (convertView != null) {
            itemView = (MenuItemView) convertView;
        } else {
            itemView = new MenuItemView(mContext);
        }

        // Recycled rows are cast to MenuItemView, so only views this adapter created may come
        // back.
        itemView.setData(mMenus.get(position));
        return itemView;
    }

    /**
     * Indexes 0 to 4 map to the five drawables. Any other index returns 0, so a sixth menu string
     * gets icon reference 0.
     */
    public int getIconRef(int position) {
        switch (position) {
            case 0:
                return R.drawable.sol_recent;
            case 1:
                return R.drawable.sol_populer;
            case 2:
                return R.drawable.sol_cat;
            case 3:
                return R.drawable.sol_favori;
            case 4:
                return R.drawable.sol_history;
        }
        return 0;
    }
}
