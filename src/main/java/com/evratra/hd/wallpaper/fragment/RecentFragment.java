/*
 * Shows a staggered grid of recent wallpapers from RecentAdapter and puts a collapsible search box
 * in the action bar. onCreateView builds the search view, the grid with a spacer header as tall as
 * the action bar, and the animated progress image, then starts the first load with pull.
 * Submitting a search opens SearchActivity with the query and collapses the box. The adapter's
 * PullListener callbacks only show or hide the progress image.
 */
package com.evratra.hd.wallpaper.fragment;

import android.content.Intent;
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
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.SearchActivity;
import com.evratra.hd.wallpaper.data.adapter.RecentAdapter;
import com.evratra.hd.wallpaper.data.listener.PullListener;
import com.v2xpress.staggeredgid.StaggeredGridView;
import com.meltanex.v2xpressapi.helpers.Utils;

public class RecentFragment extends SherlockFragment implements PullListener {

    private RecentAdapter mAdapter;
    private TextView mHeaderView;
    private StaggeredGridView sgvItems;
    private ImageView pbProgress;
    private AnimationDrawable progressAnimation;
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragment = inflater.inflate(R.layout.fragment_recent, null);
        // Built with the action bar's themed context so it is styled for the bar; one instance per
        // view is reused by every onCreateOptionsMenu call.
        mSearchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
        mSearchView.setQueryHint(getString(R.string.text_search));
        mSearchView.setIconified(true);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query goes to SearchActivity as the "term" extra. mSearchMenuItem is set in
                // onCreateOptionsMenu, which has to have run for the box to be on screen at all.
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("term",query));
                mSearchMenuItem.collapseActionView();
                // Returning true tells SearchView that the submit was handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default behavior; nothing is
                // searched until submit.
                return false;
            }
        });
        sgvItems = Utils.getView(fragment, R.id.sgvItems,
                StaggeredGridView.class);
        mHeaderView = new TextView(getActivity());

        // calculate Action Bar height
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Falls back to a 0-pixel spacer when the theme lacks actionBarSize.
        if (getSherlockActivity().getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data, getResources().getDisplayMetrics());
        }
        // init progress spinner
        pbProgress = Utils.getView(fragment, R.id.pbProgress, ImageView.class);
        // pbProgress's background must be an AnimationDrawable. It animates from here on, and
        // pullStarted and pullEnded only change its visibility.
        progressAnimation = (AnimationDrawable) pbProgress.getBackground();
        progressAnimation.start();

        // Add the fake header
        mHeaderView.setHeight(actionBarHeight);
        sgvItems.addHeaderView(mHeaderView);
        mAdapter = new RecentAdapter(getActivity());
        mAdapter.setPullListener(this);
        sgvItems.setAdapter(mAdapter);
        // Starts the first load right away; the adapter reports its start and end through this
        // fragment's PullListener methods.
        mAdapter.pull();
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Added again each time: menu.clear() above, or another screen's, removes it. The search
        // view first leaves the wrapper that the removed item put it in.
        if (mSearchView.getParent() != null) {
            ((ViewGroup) mSearchView.getParent()).removeView(mSearchView);
        }
        mSearchMenuItem = menu.add("").setIcon(com.actionbarsherlock.R.drawable.abs__ic_search)
                .setActionView(mSearchView);
        // COLLAPSE_ACTION_VIEW shows only the search icon until it is tapped, and
        // collapseActionView on submit returns it to that state.
        mSearchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static Fragment getInstance() {
        RecentFragment f = new RecentFragment();
        // Without this flag onCreateOptionsMenu is never called and the search box never appears.
        f.setHasOptionsMenu(true);
        return f;
    }

    @Override
    public void onResume() {
        // Subtitle is the first entry of the menus array.
        getSherlockActivity()
                .getSupportActionBar()
                .setSubtitle(
                        getResources().getStringArray(R.array.menus)[0]);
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
