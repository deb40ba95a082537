/*
 * Shows a staggered grid of wallpapers from PopularAdapter, with a spinner in the action bar whose
 * selected position becomes the adapter's filter. onCreateView builds the grid, a spacer header as
 * tall as the action bar, the animated progress image and the spinner, which onCreateOptionsMenu
 * then puts into the bar. The adapter reports loading through PullListener. pullStarted and
 * pullEnded only show or hide the progress image, whose animation runs from creation onward.
 */
package com.evratra.hd.wallpaper.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.adapter.PopularAdapter;
import com.evratra.hd.wallpaper.data.listener.PullListener;
import com.v2xpress.staggeredgid.StaggeredGridView;
import com.meltanex.v2xpressapi.helpers.Utils;

public class PopularFragment extends SherlockFragment implements
        IcsAdapterView.OnItemSelectedListener, PullListener {

    private PopularAdapter mAdapter;
    private IcsSpinner mFilterView;
    private TextView mHeaderView;
    private StaggeredGridView sgvItems;
    private ImageView pbProgress;
    private AnimationDrawable progressAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragment = inflater.inflate(R.layout.fragment_recent, null);
        sgvItems = Utils.getView(fragment, R.id.sgvItems,
                StaggeredGridView.class);
        // Blank view used only as a spacer in the grid; its height is set further down, once the
        // action bar size is known.
        mHeaderView = new TextView(getActivity());

        // calculate Action Bar height
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // If the theme has no actionBarSize attribute the spacer stays 0 pixels tall; otherwise
        // the dimension is converted to pixels for this display, e.g. 48dp at density 2.0 gives
        // 96.
        if (getSherlockActivity().getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data, getResources().getDisplayMetrics());
        }
        // init progress spinner
        pbProgress = Utils.getView(fragment, R.id.pbProgress, ImageView.class);
        // The layout must give pbProgress an AnimationDrawable background, or this cast throws
        // ClassCastException.
        progressAnimation = (AnimationDrawable) pbProgress.getBackground();
        progressAnimation.start();

        // Add the fake header
        mHeaderView.setHeight(actionBarHeight);
        sgvItems.addHeaderView(mHeaderView);
        mAdapter = new PopularAdapter(getActivity());
        // The adapter calls pullStarted and pullEnded on this fragment to toggle the progress
        // image.
        mAdapter.setPullListener(this);
        sgvItems.setAdapter(mAdapter);
        mFilterView = (IcsSpinner) LayoutInflater.from(getActivity())
                .inflate(R.layout.view_filter, null);
        // Entries come from the filter_values array; only the selected position, not its text,
        // reaches the adapter.
        mFilterView.setAdapter(new ArrayAdapter<String>(
                getSherlockActivity(),
                android.R.layout.simple_dropdown_item_1line, getResources()
                .getStringArray(R.array.filter_values)));
        mFilterView.setOnItemSelectedListener(this);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items already in the menu so that only the filter spinner remains, with an empty
        // title and always shown in the bar.
        menu.clear();
        menu.add("").setActionView(mFilterView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static Fragment getInstance() {
        PopularFragment f = new PopularFragment();
        // Without this flag onCreateOptionsMenu is never called and the spinner never appears.
        f.setHasOptionsMenu(true);
        return f;
    }

    @Override
    public void onResume() {
        // Subtitle is the second entry of the menus array; RecentFragment uses the first.
        getSherlockActivity()
                .getSupportActionBar()
                .setSubtitle(
                        getResources().getStringArray(R.array.menus)[1]);
        super.onResume();
    }

    @Override
    public void onItemSelected(IcsAdapterView<?> adapterView, View view,
                               int position, long id) {
        mAdapter.setFilter(position);
    }

    @Override
    public void onNothingSelected(IcsAdapterView<?> adapterView) {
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
