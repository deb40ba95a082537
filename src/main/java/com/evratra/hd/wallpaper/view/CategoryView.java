/*
 * Row view for one category. It inflates its layout, shows the name followed by the size in
 * brackets, and loads the icon bitmap through a v2GetBitmap request whose result arrives in
 * onCompleted.
 */
package com.evratra.hd.wallpaper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.model.CategoryModel;
import com.meltanex.v2xpressapi.data.ImageReturnValue;
import com.meltanex.v2xpressapi.helpers.Utils;
import com.meltanex.v2xpressapi.helpers.v2GetBitmap;

public class CategoryView extends RelativeLayout implements v2GetBitmap.onCompletedListener  {
	private ImageView imgIcon;
	private TextView lblTitle;
	private v2GetBitmap imgRequest;
	
	public CategoryView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.view_category, this);
		
		imgIcon = Utils.getView(this, R.id.imgIcon, ImageView.class);
		lblTitle = Utils.getView(this, R.id.lblTitle, TextView.class);
		
		imgRequest = new v2GetBitmap(context);
		imgRequest.setOnCompletedListener(this);
	}
	
	public void setData(CategoryModel item) {
		// Name "Nature" with Size 42 gives "Nature (42)".
		lblTitle.setText(String.format("%s (%s)",item.Name, item.Size));
		// Clears the old bitmap first, so a reused view shows no stale icon while the new one
		// loads.
		imgIcon.setImageBitmap(null);
		imgRequest.execute(item.Icon);
	}

	@Override
	public void onCompleted(ImageReturnValue value) {
		imgIcon.setImageBitmap(value.value);
	}

    @Override
    public void onError(Exception exception) {

    }
}
