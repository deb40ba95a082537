/*
 * Shows the category list in a ListView and opens a category's wallpapers when a row is tapped.
 * onCreateView builds the list, starts the progress animation and calls the adapter's pull; the
 * adapter reports back through PullListener, which shows the progress image while a pull runs and
 * hides it when the pull ends. A blank header as tall as the action bar pushes the first row down
 * by that height.
 */
package com.evratra.hd.wallpaper.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.adapter.CategoryAdapter;
import com.evratra.hd.wallpaper.data.listener.PullListener;
import com.evratra.hd.wallpaper.data.model.CategoryModel;
import com.meltanex.v2xpressapi.data.NavigateOption;
import com.meltanex.v2xpressapi.helpers.Utils;

public class CategoryFragment extends SherlockFragment 
							  implements AdapterView.OnItemClickListener, PullListener {
	private ListView lvItems;
	private CategoryAdapter mAdapter;
	private TextView mHeaderView;
	private ImageView pbProgress;
	private AnimationDrawable progressAnimation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_categories, null);
		
		lvItems = Utils.getView(fragment, R.id.lvItems, ListView.class);
		
		mHeaderView = new TextView(getActivity());
		
		// Stays 0 if the theme does not resolve actionBarSize, giving a zero-height header;
		// otherwise the complex dimension is converted to pixels for this display.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getSherlockActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data,
					getResources().getDisplayMetrics());
		}

		pbProgress = Utils.getView(fragment, R.id.pbProgress, ImageView.class);
		// The cast requires the progress image's background to be an AnimationDrawable; any other
		// drawable throws ClassCastException here.
		progressAnimation = (AnimationDrawable)pbProgress.getBackground();
		progressAnimation.start();
		
		mHeaderView.setHeight(actionBarHeight);
		// Added before setAdapter, which older Android versions require for ListView header views.
		lvItems.addHeaderView(mHeaderView);
		
		mAdapter = new CategoryAdapter(getActivity());
		// Set before pull, so that any callback from that first pull reaches this fragment.
		mAdapter.setPullListener(this);
		lvItems.setAdapter(mAdapter);
		lvItems.setOnItemClickListener(this);
		mAdapter.pull();
		
		return fragment;
	}
	
	/**
	 * setHasOptionsMenu(true) is what makes onCreateOptionsMenu run for this fragment.
	 */
	public static Fragment getInstance() {
		CategoryFragment categoryFragment = new CategoryFragment();
		categoryFragment.setHasOptionsMenu(true);
		return categoryFragment;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item already in the menu and adds none, so this screen shows no menu
		// items.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onResume() {
		// Set on every resume because the category wallpaper screen replaces the subtitle with a
		// category name.
		getSherlockActivity().getSupportActionBar()
			.setSubtitle(getResources().getStringArray(R.array.menus)[2]);
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has a header view, so adapter positions are shifted by one
		CategoryModel selected = 
				mAdapter.getModel(position-1);
		// Opens a CategoryWallpaperFragment for the tapped model in content_frame, with the
		// AddToBackStack option.
		Utils.navigate(getFragmentManager(),
					   NavigateOption.AddToBackStack,
					   R.id.content_frame,
					   CategoryWallpaperFragment.getInstance(selected));
	}

	@Override
	public void pullStarted() {
		// Called by the adapter when a pull begins.
		pbProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void pullEnded() {
		// Called by the adapter when a pull ends, hiding the progress image.
		pbProgress.setVisibility(View.GONE);
	}
}
