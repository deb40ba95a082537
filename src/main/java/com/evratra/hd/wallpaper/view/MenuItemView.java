/*
 * Menu row view that inflates its layout and shows an item's title and icon resource.
 */
package com.evratra.hd.wallpaper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.model.MenuItemModel;
import com.meltanex.v2xpressapi.helpers.Utils;

public class MenuItemView extends RelativeLayout {
	private ImageView imgIcon;
	private TextView lblTitle;
	
	public MenuItemView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.view_menu_item, this);
		
		lblTitle = Utils.getView(this, R.id.lblTitle, TextView.class);
		imgIcon = Utils.getView(this, R.id.imgIcon, ImageView.class);
	}
	
	public void setData(MenuItemModel item) {
		lblTitle.setText(item.title);
		// An iconRef of 0 leaves the icon unchanged, so the view keeps whatever icon it showed
		// before or the one from its layout.
		if (item.iconRef != 0) {
			imgIcon.setImageResource(item.iconRef);
		}
	}

}
