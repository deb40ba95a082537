/*
 * Shows the wallpapers of one category in a staggered grid. The category travels as a serializable
 * argument under the key "category"; onCreateView reads it back, builds the grid with a header as
 * tall as the action bar, starts the progress animation and hands the category to the adapter,
 * which reports pull start and end through PullListener. onResume puts the category's Name in the
 * action bar subtitle.
 */
package com.evratra.hd.wallpaper.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.adapter.CategoryWallpaperAdapter;
import com.evratra.hd.wallpaper.data.listener.PullListener;
import com.evratra.hd.wallpaper.data.model.CategoryModel;
import com.v2xpress.staggeredgid.StaggeredGridView;
import com.meltanex.v2xpressapi.helpers.Utils;

public class CategoryWallpaperFragment extends SherlockFragment 
									   implements PullListener {
	private StaggeredGridView sgvItems;
	private CategoryWallpaperAdapter mAdapter;
	private TextView mHeaderView;
	private CategoryModel mCategory;
	private ImageView pbProgress;
	private AnimationDrawable progressAnimation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The category comes from the arguments, which a fragment that the system recreates
		// keeps.
		mCategory = (CategoryModel) getArguments().getSerializable("category");
		View fragment = inflater.inflate(R.layout.fragment_recent, null);
		
		sgvItems = Utils.getView(fragment, R.id.sgvItems, StaggeredGridView.class);
		mHeaderView = new TextView(getActivity());
		
		// Zero unless the theme resolves actionBarSize, in which case it is converted to pixels
		// for the current display metrics.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getSherlockActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data,
					getResources().getDisplayMetrics());
		}

		pbProgress = Utils.getView(fragment, R.id.pbProgress, ImageView.class);
		// Throws ClassCastException if the progress image's background is not an
		// AnimationDrawable.
		progressAnimation = (AnimationDrawable)pbProgress.getBackground();
		progressAnimation.start();
		
		mHeaderView.setHeight(actionBarHeight);
		sgvItems.addHeaderView(mHeaderView);
		
		mAdapter = new CategoryWallpaperAdapter(getActivity());
		mAdapter.setPullListener(this);
		sgvItems.setAdapter(mAdapter);
		// Comes after setPullListener and setAdapter, so the listener and grid are already in
		// place if setting the category starts a load.
		mAdapter.setCategory(mCategory);
		
		return fragment;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears all existing items and adds none.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public static Fragment getInstance(CategoryModel category) {
		CategoryWallpaperFragment fragment = new CategoryWallpaperFragment();
		// onCreateView reassigns this field from the Bundle, so the argument is the value that
		// counts.
		fragment.mCategory = category;
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		fragment.setArguments(args);
		// Needed for onCreateOptionsMenu to be called, which clears the menu.
		fragment.setHasOptionsMenu(true);
		return fragment;
	}
	
	@Override
	public void onResume() {
		// Relies on onCreateView, which runs before onResume, having read mCategory from the
		// arguments.
		getSherlockActivity().getSupportActionBar().setSubtitle(mCategory.Name);
		super.onResume();
	}

	@Override
	public void pullStarted() {
		pbProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void pullEnded() {
		pbProgress.setVisibility(View.GONE);
	}
}
