/*
 * Shows stored favorites in a staggered grid with an empty-state text view, and offers a Clear All
 * action. The adapter is refreshed when the view is built and again on every resume, so the grid
 * reloads each time the screen comes back. Clear All opens a confirmation dialog and tells the
 * adapter to remove everything only when Yes is pressed.
 */
package com.evratra.hd.wallpaper.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.adapter.FavoritesAdapter;
import com.v2xpress.staggeredgid.StaggeredGridView;
import com.meltanex.v2xpressapi.helpers.Utils;

public class FavoritesFragment extends SherlockFragment {
	private StaggeredGridView sgvItems;
	private FavoritesAdapter mAdapter;
	private TextView mHeaderView;
	private TextView mEmptyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_favorites, null);
		
		sgvItems = Utils.getView(fragment, R.id.sgvItems, StaggeredGridView.class);
		mEmptyView = Utils.getView(fragment, R.id.emptyView, TextView.class);
		mHeaderView = new TextView(getActivity());
		
		// Zero when the theme lacks actionBarSize; otherwise the resolved dimension in pixels,
		// used as the header's height.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getSherlockActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data,
					getResources().getDisplayMetrics());
		}
		
		mHeaderView.setHeight(actionBarHeight);
		sgvItems.addHeaderView(mHeaderView);
		
		mAdapter = new FavoritesAdapter(getActivity());
		sgvItems.setAdapter(mAdapter);
		sgvItems.setEmptyView(mEmptyView);
		mAdapter.refresh();
		
		return fragment;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops any items already present before adding the single Clear All item.
		menu.clear();
		
		menu.add(R.string.text_clear_all)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					AlertDialog.Builder builder = 
							new AlertDialog.Builder(getActivity());
					builder.setTitle(
							getResources().getStringArray(R.array.menus)[3]);
					builder.setMessage(getString(R.string.text_warning));
					
					builder.setPositiveButton(
							getString(R.string.text_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The only place the list is cleared, reached after the user
									// confirms.
									mAdapter.removeAll();
								}
							});
					builder.setNegativeButton(R.string.text_no, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					
					builder.show();
					// Returning false leaves the click unconsumed, so the menu's usual selection
					// handling still runs.
					return false;
				}
			})
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public static Fragment getInstance() {
		FavoritesFragment favoritesFragment = new FavoritesFragment();
		// Without this, onCreateOptionsMenu would not run and Clear All would not appear.
		favoritesFragment.setHasOptionsMenu(true);
		return favoritesFragment;
	}
	
	@Override
	public void onResume() {
		// mAdapter exists here because onCreateView runs before onResume; with the refresh in
		// onCreateView, a first show refreshes twice.
		mAdapter.refresh();
		getSherlockActivity().getSupportActionBar()
			.setSubtitle(getResources().getStringArray(R.array.menus)[3]);
		super.onResume();
	}
}
