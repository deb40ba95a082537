/*
 * Clickable tag label. setData stores the tag text and shows it, and a click anywhere on the view
 * opens SearchActivity with that text as the "term" extra.
 */
package com.evratra.hd.wallpaper.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.SearchActivity;
import com.meltanex.v2xpressapi.helpers.Utils;

public class TagView extends RelativeLayout implements View.OnClickListener {
	private TextView lblTag;
    private String mTag;
	
	public TagView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.view_tag, this);
		
		lblTag = Utils.getView(this, R.id.lblTag, TextView.class);
		
		this.setOnClickListener(this);
	}
	
	public void setData(String title) {
        mTag = title;
		lblTag.setText(title);
	}

    @Override
    public void onClick(View view) {
        // Before setData is called, mTag is null, so the extra carries null.
        getContext().startActivity(new Intent(getContext(), SearchActivity.class).putExtra("term", mTag));
    }
}
